// Stand-in for the host platform's kd.bos.servicehelper.botp.BFTrackerServiceHelper.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Source-bill tracking, from the host's bill links (botp_billtracker rows). */
public class BFTrackerServiceHelper {
    /** The source bills of those bills, by source entity. */
    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> out = new HashMap<>();
        for (DynamicObject r : QueryServiceHelper.query("botp_billtracker", "srcentity,srcbillid", new QFilter[]{
                new QFilter("tarentity", "=", entityNumber), new QFilter("tarbillid", "in", billIds)})) {
            out.computeIfAbsent(r.getString("srcentity"), k -> new HashSet<>()).add(r.getLong("srcbillid"));
        }
        return out;
    }
}
