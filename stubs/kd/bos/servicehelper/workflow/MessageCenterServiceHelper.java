// Stand-in for the host platform's kd.bos.servicehelper.workflow.MessageCenterServiceHelper.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The message centre's cards for a user (host_msgcard rows): name, count, id. */
public class MessageCenterServiceHelper {
    public static List<Map<String, Object>> getMsgCenterCardOptions(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("host_msgcard", "name,count,cardid",
                new QFilter[]{new QFilter("user", "=", userId)}, "id")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r.getString("name"));
            m.put("count", r.getInt("count"));
            m.put("id", r.getString("cardid"));
            out.add(m);
        }
        return out;
    }
}
