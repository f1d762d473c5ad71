/*
 * Holds shared constants for the contract ledger: two lookup maps plus string keys for entities,
 * fields, workflow attributes and message labels. Both maps are anonymous HashMap subclasses
 * filled by an instance initializer when the class initializes its static fields. KEY_DEPARTMENTS
 * and KEY_DEPARTMENT_NAMES each hold eight entries. Several values equal literals the list plugin
 * writes out directly, such as fxyz_contractparameter, fxyz_status and fxyz_identification; the
 * plugin does not read them from here, so a change to one of these keys must be made in both
 * places.
 */
package lbht.contract.ledgalm.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同台账变量定义
 */
public class BookConstant {
    /**
     * 案件类型字典 Map < 字典key , 字典value >
     */
    public static final Map<String, String> CONSTANT_CASE_TYPE = new HashMap<String, String>() {
        {
            // Case type codes map to display names; get with any key other than A or B returns
            // null.
            put("A", "案件");
            // A second put with an existing key would replace the earlier value, as HashMap.put
            // does.
            put("B", "纠纷");
        }
    };

    /**
     * 消息类型字典 Map < 字典key , 字典value >
     */
    public static final Map<String, String> CONSTANT_MESSAGE_TYPE = new HashMap<String, String>() {
        {
            // Maps each Chinese message label to its tag key, the reverse direction of the case
            // map; each of the ten values equals one of the KEY_LABEL_* constants below, so a
            // renamed tag has to change in both places.
            put("待办任务", "fxyz_waiting_task");
            put("已办任务", "fxyz_done_task");
            put("在办申请", "fxyz_doing_request");
            put("已办申请", "fxyz_done_request");
            // The label text is the lookup key, so a caller must pass the exact string, Chinese
            // characters included, for get to find it.
            put("未读消息", "fxyz_unread_msg");
            // The four entries from 报警 to 公告 map to the keys ending in _count, matching
            // KEY_LABEL_ALARMS_COUNT through KEY_LABEL_ANNOUNCEMENT_COUNT.
            put("报警", "fxyz_alarms_count");
            put("预警", "fxyz_warning_count");
            put("通知", "fxyz_notifications_count");
            put("公告", "fxyz_announcement_count");
            // Last entry; the ten keys are all distinct, so the map holds ten entries.
            put("活动消息", "fxyz_activity_msg");
        }
    };

    /**
     * 合同类型基础资料标识
     */
    public static final String KEY_BC_CONTRACT_CLASS = "fxyz_bc_contract_claz";

    /**
     * 合同台账应用标识
     */
    public static final String KEY_BL_CONTRACT_AP = "fxyz_bl_contract";

    /**
     * 案件监控台账应用标识
     */
    public static final String KEY_BL_CASE_AP = "fxyz_bl_case";

    /**
     * 合同类型基础资料标识
     */
    public static final String KEY_BC_CONTRACT_TYPE = "fxyz_bc_contract_type";

    /**
     * 案件监控（争议案件）基础资料标识
     */
    public static final String KEY_BC_CASE = "fxyz_pc_case";

    /**
     * 合同来源单据的租户主数据部门字段名集合
     */
    public static final String[] KEY_DEPARTMENTS = new String[]{"tk", "db", "yz", "zy", "ncp", "hb", "xb", "dby"};

    /**
     * 合同来源单据的租户主数据部门名称集合
     */
    public static final String[] KEY_DEPARTMENT_NAMES = new String[]{"集团总部", "蛋白油脂事业部", "食品养殖事业部", "制药事业部", "农产品事业部", "饲料事业部（华北区）", "饲料事业部（西北区）", "担保业务"};

    /**
     * 合同分类：基础资料应用标识
     */
    public static final String KEY_BASEDATA_CONTRACT_TYPES = "fxyz_types";

    /**
     * 合同分类：基础资料应用标识
     */
    public static final String KEY_BASEDATA_CONTRACT_CATEGORY = "fxyz_contractcategory";

    /**
     * 案件管理基础资料id
     */
    public static final String KEY_CASE_MANAGEME = "fxyz_casemanagement";

    /**
     * 合同基础资料条线编码字段
     */
    public static final String KEY_CONTRACT_TYPES_FNUMBER = "fxyz_ynumber";


    /**
     * 合同分类：父级字段名
     */
    public static final String KEY_PARENT = "parent";

    /**
     * 合同基础资料名称字段
     */
    public static final String KEY_NAME = "name";

    /**
     * 原合同编号
     */
    public static final String KEY_ORIGIN_CONTRACT_NO = "fxyz_originalcontract";

    /**
     * 合同编号
     */
    public static final String KEY_CONTRACTNO = "fxyz_contractno";

    /**
     * 合同台账归档状态字段名
     */
    public static final String KEY_CONTRACT_BOOK_IS_ARCHIVE = "fxyz_is_archive";

    /**
     * 合同归档人
     */
    public static final String KEY_ARCHIVE_USER = "fxyz_archive_user";

    /**
     * 编码字段名
     */
    public static final String KEY_NUMBER = "number";

    /**
     * 单据编号字段名
     */
    public static final String KEY_BILLNO = "billno";

    /**
     * 主数据所属组织字段名
     */
    public static final String KEY_ORG = "org";

    /**
     * 主数据字段名
     */
    public static final String KEY_ENABLE = "enable";

    /**
     * 数据状态字段名
     */
    public static final String KEY_STATUS = "status";

    /**
     * id字段名
     */
    public static final String KEY_ID = "id";

    /**
     * 层级字段名
     */
    public static final String KEY_LEVEL = "level";

    /**
     * 卡口台账应用Id
     */
    public static final String KEY_APP_BOOK_ID = "fxyz_ledgalm";

    /**
     * 卡口台账数据模型表标识
     */
    public static final String KEY_BILL_CONTRACT_BOOK = "fxyz_contractparameter";

    /**
     * 卡口台账数据模型表字段标识：状态字段
     */
    public static final String KEY_CONTRACT_BOOK_STATUS = "fxyz_status";

    /**
     * 卡口台账数据模型表字段标识：金额字段
     */
    public static final String KEY_CONTRACT_BOOK_AMOUNT = "fxyz_amount";

    /**
     * 卡口台账数据模型表来源单据标识字段
     */
    public static final String KEY_CONTRACT_BOOK_BILL_IDENTIFICATION = "fxyz_identification";

    /**
     * 卡口台账合同分类字段名
     */
    public static final String KEY_CONTRACT_CATEGORY = "fxyz_contractcategory";

    /**
     * 案件监控（争议案件）分录字段名
     */
    public static final String KEY_CONTRACT_CASE_TYPE = "fxyz_type";

    /**
     * 案件监控（争议案件）分录字段名
     */
    public static final String KEY_CONTRACT_CASE_AMOUNT = "fxyz_amountinvolved";

    /**
     * 争议金额合计
     */
    public static final String KEY_TOTAL_AMOUNT = "fxyz_totalamount";

    /**
     * 单据流程标识
     */
    public static final String KEY_BILL_PROGRESS = "wf_execution";

    /**
     * 单据流程 - 发起人标识
     */
    public static final String KEY_BILL_PROGRESS_SEND_USER = "startuserid";

    /**
     * 单据流程 - 流程实例状态
     */
    public static final String KEY_BILL_PROGRESS_STATUS = "suspensionstate";

    /**
     * 单据流程 - 流程活动的id
     */
    public static final String KEY_BILL_PROGRESS_ACTIVITY_ID = "activityid";

    //******************** 消息标签 变量定义 start *********************

    /**
     * 待办任务：表标签标识
     */
    public static final String KEY_LABEL_WAITING_TASK = "fxyz_waiting_task";

    /**
     * 已办任务：表标签标识
     */
    public static final String KEY_LABEL_DONE_TASK = "fxyz_done_task";

    /**
     * 在办申请：表标签标识
     */
    public static final String KEY_LABEL_DOING_REQUEST = "fxyz_doing_request";

    /**
     * 已办申请：表标签标识
     */
    public static final String KEY_LABEL_DONE_REQUEST = "fxyz_done_request";

    /**
     * 未读消息：表标签标识
     */
    public static final String KEY_LABEL_UNREAD_MSG = "fxyz_unread_msg";

    /**
     * 报警：表标签标识
     */
    public static final String KEY_LABEL_ALARMS_COUNT = "fxyz_alarms_count";

    /**
     * 预警：表标签标识
     */
    public static final String KEY_LABEL_WARNING_COUNT = "fxyz_warning_count";

    /**
     * 通知：表标签标识
     */
    public static final String KEY_LABEL_NOTIFICATIONS_COUNT = "fxyz_notifications_count";

    /**
     * 公告：表标签标识
     */
    public static final String KEY_LABEL_ANNOUNCEMENT_COUNT = "fxyz_announcement_count";

    /**
     * 活动消息：表标签标识
     */
    public static final String KEY_LABEL_ACTIVITY_MSG = "fxyz_activity_msg";

    //******************** 消息标签 变量定义 end *********************

    /**
     * 统计字段名
     */
    public static final String KEY_COUNT = "count";

    /**
     * 点（运算字符）
     */
    public static final String KEY_POINT = ".";

    /**
     * 创建人字段名
     */
    public static final String KEY_CREATOR = "creator";

    /**
     * 创建时间字段名
     */
    public static final String KEY_CREATETIME = "createtime";

    /**
     * 经办人字段名
     */
    public static final String KEY_OPERATOR = "fxyz_buyer";

    /**
     * 货比三家：自主立项主数据标识
     */
    public static final String KEY_PLC_SELF_PROJECT = "fxyz_plc_self_project";

    /**
     * 货比三家：自主立项单据类型 - 基础资料标识
     */
    public static final String KEY_PC_SELF_BILL_TYPE = "fxyz_pc_self_bill_type";

    /**
     * 空字符
     */
    public static final String KEY_ = "";
}
