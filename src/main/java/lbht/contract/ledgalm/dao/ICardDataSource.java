package lbht.contract.ledgalm.dao;

import java.util.LinkedHashMap;

/**
 * Data source for the contract statistics cards. Every map is a LinkedHashMap, so keys come out in
 * the order they were filled. Outer keys name a series and inner keys a label.
 */
public interface ICardDataSource {
    /**
     * 返回结构和数据如下
     * {“类型”([“月份”] [“个数”]
     * [“月份”] [“个数”]))}
     */
    public LinkedHashMap<String, LinkedHashMap<String, Number>> contractStatisticsCard();

    /**
     * 合同每月签约合同总额(万)
     * 数据格式如下
     * {“公司”([“月份”] [“个数”]
     * [“月份”] [“个数”]))}
     */
    public LinkedHashMap<String, LinkedHashMap<String, Number>> contractAmountStatisticsCard();

    /**
     * 对象公司签约数量
     */
    public LinkedHashMap<String, LinkedHashMap<String, Number>> contractCompanyContractSignQtyCard();

    /**
     * 按合同类型统计
     */
    public LinkedHashMap<String, LinkedHashMap<String, Number>> contractContractTypeStatisticsCard();

    /**
     * 合同状态分布
     */
    public LinkedHashMap<String, Number> contractStatusDistributionCard();

    /**
     * 每月对各状态合同汇总
     * 返回结构和数据如下
     * { “类型”([“月份”] [“个数”]
     *             [“月份”] [“个数”]))}
     */
    public LinkedHashMap<String, LinkedHashMap<String, Number>> contractStatusMonthlyQtyCard();

}
