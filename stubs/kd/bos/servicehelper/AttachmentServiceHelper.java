// Stand-in for the host platform's kd.bos.servicehelper.AttachmentServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Attachments: the host's bos_attachment rows, by bill type, bill id and panel. */
public class AttachmentServiceHelper {

    /** The attachments of one panel of a bill: attPkId, name, url, size. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("bos_attachment", "id,FaliasFileName,FFileId,fsize",
                new QFilter[]{new QFilter("FBillType", "=", formId), new QFilter("FInterID", "=", String.valueOf(pkId)),
                        new QFilter("fattachmentpanel", "=", attachKey)}, "id")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("attPkId", r.get("id"));
            m.put("name", r.getString("FaliasFileName"));
            m.put("url", r.getString("FFileId"));
            m.put("size", r.getLong("fsize"));
            out.add(m);
        }
        return out;
    }

    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        DynamicObject r = Store.get().find("bos_attachment", attPk);
        return r == null ? null : new AttachmentDto(r.getString("FFileId"), r.getLong("fsize"));
    }

    /** What binding those attachments to that bill takes: the bill and, per file, panel, url and size. */
    public static Map<String, Object> genBindingParam(String formId, String pkId, List<AttDto> attachments) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (AttDto a : attachments) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("attKey", a.getAttKey());
            f.put("url", a.getPath());
            f.put("size", a.getSize());
            f.put("name", a.getPath() == null ? null : a.getPath().substring(a.getPath().lastIndexOf('/') + 1));
            files.add(f);
        }
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("formId", formId);
        param.put("pkId", pkId);
        param.put("attachments", files);
        return param;
    }

    /** Adds files (name, url, size) to a panel of a bill. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> files) {
        for (Map<String, Object> f : files) {
            DynamicObject r = new DynamicObject(host.Meta.get().require("bos_attachment"));
            r.set("FBillType", formId);
            r.set("FInterID", String.valueOf(pkId));
            r.set("fattachmentpanel", attachKey);
            r.set("FaliasFileName", f.get("name"));
            r.set("FFileId", f.get("url"));
            r.set("fsize", f.get("size"));
            r.set("fcreatetime", new Date());
            SaveServiceHelper.update(r);
        }
    }
}
