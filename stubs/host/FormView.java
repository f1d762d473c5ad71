// Stand-in for the host platform: an open form (its view, model, controls and plug-ins).
package host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * An open form of one of four kinds: bill, list (of a bill entity), report or dynamic. Opening it
 * builds its controls and model from metadata, makes its plug-ins and raises their events; what the
 * view is told is recorded for the runner.
 */
public class FormView implements IListView {
    private static FormView current;

    public final String formId;
    public final String kind;
    public final String entityId;
    private final JSONObject meta;
    private final FormShowParameter param;
    private final FormView parent;
    private final Model model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> callBacks = new ArrayList<>();
    private final List<QFilter> headFilters = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private EntityMeta rowType;
    private Object returnData;
    private boolean closed;

    /** The form the runner works on. */
    public static FormView current() {
        return current;
    }

    public static void setCurrent(FormView view) {
        current = view;
    }

    /** Opens the form a parameter names, or returns null when metadata holds no such form. */
    public static FormView open(FormShowParameter p, FormView parent) {
        JSONObject m = Meta.get().form(p.getFormId());
        String id = p.getFormId();
        if (p instanceof ListShowParameter && (m == null || !"list".equals(m.getString("kind")))) {
            id = null;
            String entity = ((ListShowParameter) p).getBillFormId();
            for (Map.Entry<String, JSONObject> f : Meta.get().forms().entrySet()) {
                if ("list".equals(f.getValue().getString("kind")) && entity != null && entity.equals(f.getValue().getString("entity"))
                        && (id == null || f.getKey().compareTo(id) < 0)) {
                    id = f.getKey();
                }
            }
            m = Meta.get().form(id);
        }
        if (m == null) {
            return null;
        }
        FormView v = new FormView(id, m, p, parent);
        current = v;
        v.start();
        return v;
    }

    private FormView(String formId, JSONObject meta, FormShowParameter param, FormView parent) {
        this.formId = formId;
        this.meta = meta;
        this.kind = meta.getString("kind");
        this.entityId = meta.getString("entity");
        this.param = param;
        this.parent = parent;
        DynamicObject data;
        if ("bill".equals(kind)) {
            Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
            data = pk == null ? null : Store.get().find(entityId, pk);
            if (data == null) {
                data = new DynamicObject(Meta.get().require(entityId));
            }
        } else {
            data = new DynamicObject(Meta.build(formId, meta.getJSONObject("report".equals(kind) ? "filters" : "fields")));
        }
        model = new Model(this, data);
        buildControls();
        JSONArray ps = meta.getJSONArray("plugins");
        for (int i = 0; ps != null && i < ps.size(); i++) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(ps.getString(i)).getDeclaredConstructor().newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make plug-in " + ps.getString(i), e);
            }
        }
    }

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        for (String t : new String[]{"kd.bos.list.BillList", "kd.bos.report.ReportList", "kd.bos.form.control.Toolbar",
                "kd.bos.form.control.FloatMenu", "kd.bos.form.control.Button", "kd.bos.form.control.Label",
                "kd.bos.form.control.Vector", "kd.bos.form.control.IFrame", "kd.bos.form.control.AttachmentPanel",
                "kd.bos.form.container.Tab", "kd.bos.form.field.BasedataEdit", "kd.bos.form.chart.BarChart",
                "kd.bos.form.chart.HistogramChart", "kd.bos.form.chart.PieChart", "kd.bos.form.chart.PointLineChart"}) {
            TYPES.put(t.substring(t.lastIndexOf('.') + 1), t);
        }
    }

    private void addControl(String key, String type, String entity) {
        try {
            Control c = (Control) Class.forName(TYPES.get(type)).getDeclaredConstructor().newInstance();
            c.setKey(key);
            c.setView(this);
            if (c instanceof BillList) {
                ((BillList) c).setEntityId(entity);
            }
            controls.put(key, c);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("form " + formId + ": unknown control type " + type, e);
        }
    }

    private void buildControls() {
        if ("list".equals(kind)) {
            addControl("billlistap", "BillList", entityId);
        }
        if ("report".equals(kind)) {
            addControl("reportlistap", "ReportList", null);
        }
        JSONObject tbs = meta.getJSONObject("toolbars");
        if (tbs != null) {
            for (String tb : tbs.keySet()) {
                addControl(tb, "Toolbar", null);
            }
        }
        if (!controls.containsKey(mainToolbar())) {
            addControl(mainToolbar(), "Toolbar", null);
        }
        JSONObject cs = meta.getJSONObject("controls");
        if (cs != null) {
            for (String key : cs.keySet()) {
                Object spec = cs.get(key);
                if (spec instanceof JSONObject) {
                    addControl(key, ((JSONObject) spec).getString("type"), ((JSONObject) spec).getString("entity"));
                } else {
                    addControl(key, (String) spec, null);
                }
            }
        }
    }

    /** The toolbar that AbstractBillPlugIn and AbstractListPlugin register themselves. */
    public String mainToolbar() {
        String tb = meta.getString("toolbar");
        return tb != null ? tb : "list".equals(kind) ? "toolbar" : "tbmain";
    }

    private void start() {
        record("opened " + param);
        raise(p -> p.registerListener(new EventObject(this)));
        if ("list".equals(kind)) {
            openList();
        }
        for (Control c : controls.values()) {
            if (c instanceof BillList && !"list".equals(kind)) {
                ((BillList) c).refresh();
            }
        }
        boolean stored = "bill".equals(kind) && model.getDataEntity().getDataEntityState().getFromDatabase();
        raise(p -> {
            if (stored) {
                p.afterLoadData(new EventObject(this));
            } else {
                p.afterCreateNewData(new EventObject(this));
            }
        });
        raise(p -> p.beforeBindData(new EventObject(this)));
        raise(p -> p.afterBindData(new EventObject(this)));
        if ("report".equals(kind)) {
            List<SortAndFilterEvent> columns = new ArrayList<>();
            for (String c : meta.getJSONObject("columns").keySet()) {
                columns.add(new SortAndFilterEvent(c));
            }
            raise(p -> {
                if (p instanceof AbstractReportFormPlugin) {
                    ((AbstractReportFormPlugin) p).setSortAndFilter(columns);
                }
            });
        }
    }

    private void openList() {
        List<FilterColumn> columns = new ArrayList<>();
        JSONArray fc = meta.getJSONArray("filterColumns");
        for (int i = 0; fc != null && i < fc.size(); i++) {
            FilterColumn c = new FilterColumn();
            c.setFieldName(fc.getString(i));
            columns.add(c);
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(columns));
        SetFilterEvent set = new SetFilterEvent(this);
        raise(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerInit(args);
            }
        });
        raise(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(set);
            }
        });
        BillList list = getControl("billlistap");
        if (param instanceof ListShowParameter) {
            list.getFilters().addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
        }
        list.getFilters().addAll(set.getQFilters());
        for (FilterColumn c : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            record("filter column " + c);
            if (c.getDefaultValues().length > 0) {
                list.getFilters().add(new QFilter(refOf(c.getFieldName()), "in", c.getDefaultValues()));
            }
        }
        if (!set.getQFilters().isEmpty()) {
            record("list filters " + set.getQFilters());
        }
        list.refresh();
    }

    /** A base-data filter column on ref.name or ref.number takes ids: it filters on the reference. */
    private String refOf(String field) {
        int dot = field.lastIndexOf('.');
        if (dot > 0 && field.matches(".*\\.(name|number)")) {
            FieldMeta f = Meta.get().require(entityId).field(field.substring(0, dot));
            if (f != null && "ref".equals(f.kind)) {
                return field.substring(0, dot);
            }
        }
        return field;
    }

    /** Raises an event on every plug-in, then the client call-backs it asked for. */
    public void raise(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
        while (!callBacks.isEmpty()) {
            String name = callBacks.remove(0);
            for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
                p.clientCallBack(new ClientCallBackEvent(this, name));
            }
        }
    }

    public void record(String line) {
        Session.record("[" + formId + "] " + line);
    }

    // ------------------------------------------------------------------ IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public String getBillFormId() {
        return entityId;
    }

    @Override
    public void showForm(FormShowParameter p) {
        record("show form " + p);
        FormView child = open(p, this);
        if (child == null) {
            record("(not in metadata: shown only)");
        }
    }

    @Override
    public void showTipNotification(String message) {
        record("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is ignored and the tip is only recorded, whereas the platform's client shows
        // the tip for that many milliseconds.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success: " + message);
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String k : keys) {
            visible.put(k, show);
        }
        record((show ? "shown: " : "hidden: ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k, enable);
        }
        record((enable ? "enabled: " : "locked: ") + String.join(", ", keys));
    }

    @Override
    public void updateView(String key) {
        record("view updated: " + key + " = " + Values.toText(model.getDataEntity().get(key)));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        record("control " + key + " metadata " + props);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        raise(p -> p.beforeClosed(e));
        closed = true;
        record("closed");
        if (current == this) {
            current = parent;
        }
        if (parent != null && param.getCloseCallBack() != null) {
            ClosedCallBackEvent back = new ClosedCallBackEvent(this, param.getCloseCallBack().getActionId(), returnData);
            Object target = param.getCloseCallBack().getPlugin();
            parent.raise(p -> {
                if (p == target || !(target instanceof AbstractFormPlugin)) {
                    p.closedCallBack(back);
                }
            });
        }
    }

    @Override
    public void sendFormAction(kd.bos.form.IFormView view) {
        record("form action sent to " + ((FormView) view).formId);
    }

    @Override
    public void openUrl(String url) {
        // The URL is only recorded and nothing is opened, whereas the platform asks the client to
        // open it.
        record("open url " + url);
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        // The delay is ignored. The name is queued and each plug-in gets its clientCallBack at the
        // end of the next raise, whereas the platform's client calls back after the given
        // milliseconds.
        callBacks.add(name);
    }

    // ------------------------------------------------------------------ user actions

    /** A toolbar item: beforeItemClick, then (unless cancelled) itemClick, then its operation. */
    public void itemClick(String toolbar, String item, String operation) {
        Control c = getControl(toolbar);
        if (!(c instanceof Toolbar)) {
            throw new IllegalArgumentException("form " + formId + " has no toolbar " + toolbar);
        }
        String op = operation;
        JSONObject items = meta.getJSONObject("toolbars") == null ? null : meta.getJSONObject("toolbars").getJSONObject(toolbar);
        if (op == null) {
            op = items == null ? "" : items.getString(item);
            op = op == null ? "" : op;
        }
        List<ItemClickListener> listeners = ((Toolbar) c).getItemClickListeners();
        BeforeItemClickEvent before = new BeforeItemClickEvent(c, item, op);
        for (ItemClickListener l : listeners) {
            l.beforeItemClick(before);
            raise(p -> { });
        }
        if (before.isCancel()) {
            record("item " + item + " cancelled");
            return;
        }
        ItemClickEvent click = new ItemClickEvent(c, item, op);
        for (ItemClickListener l : listeners) {
            l.itemClick(click);
            raise(p -> { });
        }
        if (!op.isEmpty() && !closed) {
            invokeOperation(op);
        }
    }

    /** The rows an operation works on: the bill, or the selected list rows. */
    private DynamicObject[] operationRows() {
        if ("bill".equals(kind)) {
            return new DynamicObject[]{model.getDataEntity()};
        }
        if ("list".equals(kind)) {
            List<DynamicObject> rows = new ArrayList<>();
            BillList list = getControl("billlistap");
            for (Object pk : list.getSelectedRows().getPrimaryKeyValues()) {
                DynamicObject o = Store.get().find(entityId, pk);
                if (o != null) {
                    rows.add(o);
                }
            }
            return rows.toArray(new DynamicObject[0]);
        }
        return new DynamicObject[0];
    }

    @Override
    public OperationResult invokeOperation(String key) {
        FormOperate op = "save".equals(key) ? new Save(key) : new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        raise(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            record("operation " + key + " cancelled");
            return result;
        }
        JSONObject ops = meta.getJSONObject("operations");
        String does = ops != null && ops.getString(key) != null ? ops.getString(key) : key;
        DynamicObject[] rows = operationRows();
        List<AbstractOperationServicePlugIn> opPlugins = new ArrayList<>();
        for (String cls : Meta.get().opPlugins(entityId, key)) {
            try {
                opPlugins.add((AbstractOperationServicePlugIn) Class.forName(cls).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make operation plug-in " + cls, e);
            }
        }
        for (AbstractOperationServicePlugIn p : opPlugins) {
            p.onPreparePropertys(new PreparePropertysEventArgs());
            p.beforeExecuteOperationTransaction(new BeforeOperationArgs(key, rows));
        }
        String status = "submit".equals(does) ? "B" : "audit".equals(does) ? "C"
                : "unaudit".equals(does) || "unsubmit".equals(does) ? "A" : null;
        for (DynamicObject row : rows) {
            if (status != null) {
                row.set("status", status);
            }
            if (status != null || "save".equals(does)) {
                SaveServiceHelper.update(row);
            } else if ("delete".equals(does)) {
                Store.get().delete(entityId, row.getPkValue());
            }
        }
        for (AbstractOperationServicePlugIn p : opPlugins) {
            p.afterExecuteOperationTransaction(new AfterOperationArgs(key, rows));
        }
        result.setSuccess(true);
        for (DynamicObject row : rows) {
            result.getSuccessPkIds().add(row.getPkValue());
        }
        record("operation " + key + " done " + result.getSuccessPkIds());
        raise(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, key, result)));
        if ("close".equals(does)) {
            close();
        } else if ("delete".equals(does) && "list".equals(kind)) {
            ((BillList) getControl("billlistap")).refresh();
        }
        return result;
    }

    /** A click on a control: charts get the item and series clicked. */
    public void click(String key, String name, String series) {
        Control c = control(key);
        EventObject e = name == null ? new EventObject(c) : new ChartClickEvent(c, series, name);
        for (ClickListener l : c.getClickListeners()) {
            l.click(e);
            raise(p -> { });
        }
    }

    public void selectTab(String tabKey, String tab) {
        kd.bos.form.container.Tab t = (kd.bos.form.container.Tab) control(tabKey);
        for (TabSelectListener l : t.getTabSelectListeners()) {
            l.tabSelected(new TabSelectEvent(t, tab));
            raise(p -> { });
        }
    }

    private Control control(String key) {
        Control c = getControl(key);
        if (c == null) {
            throw new IllegalArgumentException("form " + formId + " has no control " + key);
        }
        return c;
    }

    /** A hyperlink on a row of a list or report. */
    public void hyperlink(String key, int row, String field) {
        Control c = control(key);
        List<HyperLinkClickListener> ls;
        DynamicObject data;
        if (c instanceof BillList) {
            BillList list = (BillList) c;
            data = list.getRows().get(row);
            list.setFocusRowPkId(data.getPkValue());
            ls = list.getHyperClickListeners();
        } else {
            data = ((ReportList) c).getReportModel().getRowData(row);
            ls = ((ReportList) c).getHyperClickListeners();
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(c, field, row, data);
        for (HyperLinkClickListener l : ls) {
            l.hyperLinkClick(e);
            raise(p -> { });
        }
    }

    /** Uploads a file to an attachment panel of the bill, or removes it. */
    public void upload(String panel, String uid, boolean remove) {
        AttachmentPanel c = (AttachmentPanel) control(panel);
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("uid", uid);
        url.put("name", uid);
        UploadEvent e = new UploadEvent(c, new Object[]{url});
        Object pk = model.getDataEntity().getPkValue();
        if (remove) {
            for (DynamicObject r : QueryServiceHelper.query("bos_attachment", "id", new QFilter[]{
                    new QFilter("FBillType", "=", entityId), new QFilter("FInterID", "=", String.valueOf(pk)),
                    new QFilter("fattachmentpanel", "=", panel), new QFilter("FFileId", "=", uid)})) {
                Store.get().delete("bos_attachment", r.get("id"));
            }
        } else {
            Map<String, Object> file = new LinkedHashMap<>(url);
            file.put("url", uid);
            file.put("size", 0L);
            List<Map<String, Object>> files = new ArrayList<>();
            files.add(file);
            AttachmentServiceHelper.upload(entityId, pk, panel, files);
        }
        JSONObject spec = meta.getJSONObject("controls").getJSONObject(panel);
        if (spec != null && spec.getString("countField") != null) {
            model.setValue(spec.getString("countField"),
                    AttachmentServiceHelper.getAttachments(entityId, pk, panel).size());
        }
        for (UploadListener l : c.getUploadListeners()) {
            if (remove) {
                l.remove(e);
            } else {
                l.afterUpload(e);
            }
            raise(p -> { });
        }
        record((remove ? "removed " : "uploaded ") + uid + " on " + panel);
    }

    // ------------------------------------------------------------------ reports

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }

    /** Runs the report: filter items, verifyQuery, the data plug-in, processRowData. */
    public void query() throws Throwable {
        ReportQueryParam qp = new ReportQueryParam();
        FilterInfo info = qp.getFilter();
        DynamicObject filters = model.getDataEntity();
        for (FieldMeta f : filters.getDynamicObjectType().fields()) {
            if ("id".equals(f.name)) {
                continue;
            }
            Object v = filters.get(f.name);
            if ("mref".equals(f.kind)) {
                DynamicObjectCollection objs = new DynamicObjectCollection();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    objs.add(r.getDynamicObject("fbasedataid"));
                }
                v = objs;
            }
            info.addFilterItem(f.name, v);
        }
        if (param instanceof ReportShowParameter) {
            info.getFilterItems().addAll(((ReportShowParameter) param).getQueryParam().getFilter().getFilterItems());
        }
        info.getHeadFilters().addAll(headFilters);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) p).verifyQuery(qp)) {
                raise(x -> { });
                record("query refused");
                return;
            }
        }
        AbstractReportListDataPlugin data = (AbstractReportListDataPlugin) Class.forName(meta.getString("dataPlugin"))
                .getDeclaredConstructor().newInstance();
        DataSet ds = data.query(qp, null);
        JSONObject columns = (JSONObject) meta.getJSONObject("columns").clone();
        for (String name : ds.getRowMeta().getFieldNames()) {
            if (!columns.containsKey(name)) {
                columns.put(name, "any");
            }
        }
        rowType = Meta.build(formId + "_row", columns);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row r : ds) {
            DynamicObject o = new DynamicObject(rowType);
            for (String name : ds.getRowMeta().getFieldNames()) {
                o.set(name, r.get(name));
            }
            rows.add(o);
        }
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) p).processRowData("reportlistap", rows, qp);
            }
        }
        ((ReportList) getControl("reportlistap")).setRows(rows);
        record("query " + info + ": " + rows.size() + " rows");
        for (DynamicObject o : rows) {
            record("  " + rowText(o, meta.getJSONObject("columns").keySet()));
        }
    }

    /** A value as the runner shows it: a reference by id and name, a collection by its ids. */
    public static String text(Object v) {
        if (v instanceof DynamicObject) {
            return show((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject r : (DynamicObjectCollection) v) {
                items.add(r.containsProperty("fbasedataid") ? text(r.get("fbasedataid")) : show(r));
            }
            return items.toString();
        }
        return Values.toText(v);
    }

    /** The values of a row's columns, references shown by name. */
    public static String rowText(DynamicObject o, Iterable<String> columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : columns) {
            sb.append(sb.length() == 0 ? "" : " | ").append(c).append('=').append(text(o.get(c)));
        }
        return sb.toString();
    }

    private static String show(DynamicObject o) {
        for (String n : new String[]{"name", "billno", "number"}) {
            if (o.containsProperty(n)) {
                return o.getPkValue() + "(" + o.getString(n) + ")";
            }
        }
        return String.valueOf(o.getPkValue());
    }

    /** Raises a picker's before-select and records its filters and the rows it would list. */
    public void f7(String field) {
        BasedataEdit edit = (BasedataEdit) control(field);
        FieldMeta f = model.getDataEntity().getDynamicObjectType().field(field);
        String target = f.target;
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(target);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p);
        for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) {
            l.beforeF7Select(e);
        }
        List<QFilter> filters = new ArrayList<>(p.getListFilterParameter().getQFilters());
        Object root = p.getCustomParam("initRootOrgId");
        record("f7 " + field + " filters " + filters + (root == null ? "" : " root org " + root));
        if (root != null) {
            filters.add(new QFilter("bos_user".equals(target) ? "entryentity.dpt" : "id", "in",
                    Services.orgTree(Values.toDecimal(root).longValue())));
        }
        for (DynamicObject r : kd.bos.servicehelper.BusinessDataServiceHelper.load(target, "id", filters.toArray(new QFilter[0]))) {
            record("  " + show(r));
        }
    }

    /** What the view holds: the model's values, its list or report rows and its charts. */
    public void print() {
        DynamicObject data = model.getDataEntity();
        List<String> fields = new ArrayList<>();
        for (String n : data.names()) {
            if ("bill".equals(kind) || !"id".equals(n)) {
                fields.add(n);
            }
        }
        if (!fields.isEmpty()) {
            record("model " + rowText(data, fields));
        }
        for (Control c : controls.values()) {
            if (c instanceof BillList) {
                BillList list = (BillList) c;
                JSONArray cols = meta.getJSONArray("listColumns");
                List<String> names = cols == null ? new ArrayList<>() : cols.toJavaList(String.class);
                if (names.isEmpty()) {
                    names.add("id");
                }
                record(c.getKey() + ": " + list.getRows().size() + " rows");
                for (DynamicObject o : list.getRows()) {
                    record("  " + rowText(o, names));
                }
            } else if (c instanceof ReportList) {
                kd.bos.entity.report.IReportListModel m = ((ReportList) c).getReportModel();
                record(c.getKey() + ": " + m.getRowCount() + " rows");
                for (int i = 0; i < m.getRowCount(); i++) {
                    record("  " + rowText(m.getRowData(i), meta.getJSONObject("columns").keySet()));
                }
            } else if (c instanceof kd.bos.form.chart.Chart) {
                record(c.getKey() + ": " + ((kd.bos.form.chart.Chart) c).describe());
            } else if (c instanceof kd.bos.form.control.Label && ((kd.bos.form.control.Label) c).getText() != null) {
                record(c.getKey() + ": text " + ((kd.bos.form.control.Label) c).getText());
            }
        }
        if (!visible.isEmpty()) {
            record("visibility " + visible);
        }
    }
}
