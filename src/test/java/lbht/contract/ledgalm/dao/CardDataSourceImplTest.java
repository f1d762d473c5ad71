/*
 * Calls the card data source directly on report-seed.json and checks the maps it returns. Monthly
 * maps are keyed by series and then by month label, while count maps are narrowed to the user's
 * orgs.
 */
package lbht.contract.ledgalm.dao;

import static host.Seeds.label;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import host.Seeds;
import lbht.contract.ledgalm.dao.impl.CardDataSourceImpl;

class CardDataSourceImplTest {

    @Test
    void monthlySeriesCoverTheLastTwelveMonths() {
        Seeds.load("report-seed.json", 100);
        CardDataSourceImpl cards = new CardDataSourceImpl();
        // Keys come in insertion order. A category with no contracts in a month gets 0 for that
        // month rather than a missing key.
        LinkedHashMap<String, LinkedHashMap<String, Number>> bySource = cards.contractStatisticsCard();
        assertEquals("[广告租赁, 物业销售]", bySource.keySet().toString());
        assertEquals(12, bySource.get("广告租赁").size());
        assertEquals(2, bySource.get("广告租赁").get(label(0)));
        assertEquals(1, bySource.get("广告租赁").get(label(1)));
        assertEquals(0, bySource.get("物业销售").get(label(0)));
        LinkedHashMap<String, LinkedHashMap<String, Number>> amounts = cards.contractAmountStatisticsCard();
        // Amounts are compared as text, so the check does not depend on which Number subclass
        // holds the sum.
        assertEquals("1099", amounts.get("总部").get(label(0)).toString());
        assertEquals("70", amounts.get("分部").get(label(1)).toString());
        LinkedHashMap<String, LinkedHashMap<String, Number>> monthly = cards.contractStatusMonthlyQtyCard();
        assertEquals(2, monthly.get("正常关闭").get(label(0)));
        assertEquals(1, monthly.get("已作废").get(label(1)));
    }

    @Test
    void countsAreNarrowedToTheUsersOrgs() {
        Seeds.load("report-seed.json", 100);
        CardDataSourceImpl cards = new CardDataSourceImpl();
        // toString of the nested LinkedHashMaps fixes both the values and their order.
        assertEquals("{签订数量={甲公司=1, 丙公司=1}}", cards.contractCompanyContractSignQtyCard().toString());
        assertEquals("{类型数量={广告租赁=3}}", cards.contractContractTypeStatisticsCard().toString());
        assertEquals("{正常关闭=2, 已作废=1}", cards.contractStatusDistributionCard().toString());
    }
}
