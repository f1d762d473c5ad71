/*
 * Uploads a bill's attachments one panel at a time. The attachments listed in the parameter map
 * are grouped by their attKey, and each group is passed to AttachmentServiceHelper.upload with the
 * map's formId and pkId.
 */
package lbht.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 附件服务
 */
public class LBHTAttachmentServiceHelper {

    /**
     * 按 AttachmentServiceHelper.genBindingParam 生成的参数，把每个附件绑定到该单据的附件面板
     */
    @SuppressWarnings("unchecked")
    public static void bindingAttachment(Map<String, Object> param) {
        String formId = (String) param.get("formId");
        Object pkId = param.get("pkId");
        // 按附件面板分组上传
        Map<String, List<Map<String, Object>>> panels = new LinkedHashMap<>();
        // A LinkedHashMap keeps the panels in the order their first attachment appears, so uploads
        // follow the list order. A missing attachments list throws NullPointerException in this
        // loop.
        for (Map<String, Object> attachment : (List<Map<String, Object>>) param.get("attachments")) {
            panels.computeIfAbsent((String) attachment.get("attKey"), k -> new ArrayList<>()).add(attachment);
        }
        for (Map.Entry<String, List<Map<String, Object>>> panel : panels.entrySet()) {
            AttachmentServiceHelper.upload(formId, pkId, panel.getKey(), panel.getValue());
        }
    }
}
