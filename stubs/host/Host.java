// Stand-in for the host platform: the runner, which opens forms and acts as a user would.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Runs scripts of commands, one a line (standard input when no file is given; # starts a
 * comment). Each command is echoed as "> command", then everything the views recorded while it
 * ran is printed, one a line. An error prints "error: ..." and the next line runs.
 */
public final class Host {
    private final PrintStream out;

    public Host(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Host host = new Host(out);
        if (args.length == 0) {
            host.run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        }
        for (String file : args) {
            host.run(Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8));
        }
    }

    public void run(Reader script) throws IOException {
        BufferedReader in = new BufferedReader(script);
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.trim();
            if (cmd.isEmpty() || cmd.startsWith("#")) {
                continue;
            }
            out.println("> " + cmd);
            try {
                execute(words(cmd));
            } catch (Throwable t) {
                Session.record("error: " + describe(t));
            }
            for (String l : Session.drain()) {
                out.println(l);
            }
        }
    }

    private static String describe(Throwable t) {
        while ((t instanceof InvocationTargetException || t.getCause() != null && t instanceof IllegalStateException
                && t.getMessage() != null && t.getMessage().startsWith("cannot")) && t.getCause() != null) {
            t = t.getCause();
        }
        String where = "";
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("lbht.")) {
                where = " at " + e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName()
                        + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
                break;
            }
        }
        return (t.getMessage() == null ? t.getClass().getSimpleName() : t.getClass().getSimpleName() + ": " + t.getMessage()) + where;
    }

    /** Splits at spaces; "double quotes" keep spaces. */
    private static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (sb.length() > 0) {
                    w.add(sb.toString());
                    sb.setLength(0);
                }
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            w.add(sb.toString());
        }
        return w;
    }

    private static FormView view() {
        FormView v = FormView.current();
        if (v == null) {
            throw new IllegalStateException("no form is open");
        }
        return v;
    }

    private static Object value(String text) {
        if ("null".equals(text)) {
            return null;
        }
        return text.contains(",") ? text.split(",") : text;
    }

    private static String arg(List<String> w, int i) {
        if (i >= w.size()) {
            throw new IllegalArgumentException("missing argument " + i + " of " + w.get(0));
        }
        return w.get(i);
    }

    private void execute(List<String> w) throws Throwable {
        switch (w.get(0)) {
            case "data":
                Store.get().loadSeedFile(arg(w, 1));
                Session.record("data loaded from " + w.get(1));
                break;
            case "user": {
                long id = Long.parseLong(arg(w, 1));
                if (Store.get().find("bos_user", id) == null) {
                    throw new IllegalArgumentException("no bos_user " + id);
                }
                RequestContext.get().setUser(id, UserServiceHelper.getUserMainOrgId(id));
                Session.record("user " + id + ", org " + RequestContext.get().getOrgId());
                break;
            }
            case "open":
            case "load":
                open(w);
                break;
            case "close":
                view().close();
                break;
            case "back":
                FormView.setCurrent(view().getParentView());
                Session.record("back to " + (FormView.current() == null ? "nothing" : FormView.current().formId));
                break;
            case "select": {
                BillList list = view().getControl("billlistap");
                list.select(new ArrayList<>(w.subList(1, w.size())));
                Session.record("selected " + list.getSelectedRows());
                break;
            }
            case "click":
                view().click(arg(w, 1), null, null);
                break;
            case "chart":
                view().click(arg(w, 1), arg(w, 2), w.size() > 3 ? w.get(3) : null);
                break;
            case "item":
                view().itemClick(arg(w, 1), arg(w, 2), w.size() > 3 ? w.get(3) : null);
                break;
            case "op":
                view().invokeOperation(arg(w, 1));
                break;
            case "set":
                view().getModel().setValue(arg(w, 1), value(arg(w, 2)));
                Session.record("set " + w.get(1) + " = " + FormView.text(view().getModel().getValue(w.get(1))));
                break;
            case "tab":
                view().selectTab(arg(w, 1), arg(w, 2));
                break;
            case "link":
                view().hyperlink(arg(w, 1), Integer.parseInt(arg(w, 2)), arg(w, 3));
                break;
            case "f7":
                view().f7(arg(w, 1));
                break;
            case "upload":
            case "remove":
                view().upload(arg(w, 1), arg(w, 2), "remove".equals(w.get(0)));
                break;
            case "headfilter": {
                String op = arg(w, 2);
                int v = 3;
                if ("is".equals(op) || "not".equals(op)) {
                    while (v < w.size() && !"null".equals(w.get(v - 1))) {
                        op += " " + w.get(v++);
                    }
                }
                QFilter f = new QFilter(arg(w, 1), op, v < w.size() ? value(w.get(v)) : null);
                view().getHeadFilters().add(f);
                Session.record("head filter " + f);
                break;
            }
            case "query":
                view().query();
                break;
            case "print":
                view().print();
                break;
            case "dump":
                for (DynamicObject o : Store.get().rows(arg(w, 1))) {
                    Session.record(Store.copy(o, true).toString());
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w.get(0));
        }
    }

    private static void open(List<String> w) {
        String id = arg(w, 1);
        JSONObject m = Meta.get().form(id);
        if (m == null) {
            throw new IllegalArgumentException("form not in metadata: " + id);
        }
        String kind = m.getString("kind");
        FormShowParameter p;
        if ("list".equals(kind)) {
            ListShowParameter l = new ListShowParameter();
            l.setBillFormId(m.getString("entity"));
            p = l;
        } else if ("report".equals(kind)) {
            p = new ReportShowParameter();
        } else if ("bill".equals(kind)) {
            BillShowParameter b = new BillShowParameter();
            if ("load".equals(w.get(0))) {
                b.setPkId(Long.valueOf(arg(w, 2)));
            }
            p = b;
        } else {
            p = new FormShowParameter();
        }
        p.setFormId(id);
        for (String kv : w.subList("load".equals(w.get(0)) ? 3 : 2, w.size())) {
            int eq = kv.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("custom param is name=value: " + kv);
            }
            p.setCustomParam(kv.substring(0, eq), kv.substring(eq + 1));
        }
        FormView.open(p, null);
    }

    /** Runs script lines and returns what was printed (for tests). */
    public static List<String> script(String... lines) {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        try {
            new Host(new PrintStream(buf, true, "UTF-8")).run(new java.io.StringReader(String.join("\n", lines)));
            return Arrays.asList(new String(buf.toByteArray(), StandardCharsets.UTF_8).split("\n"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
