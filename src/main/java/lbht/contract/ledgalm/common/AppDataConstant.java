package lbht.contract.ledgalm.common;

/**
 * 合同台账变量定义
 */
public class AppDataConstant {
    /**
     * 合同分类值：工程项目类
     */
    public static final String KEY_CONTRACT_CLASS_ON_PROJECT = "工程项目类";
}
