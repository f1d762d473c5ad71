// Stand-in for the host platform's kd.bos.form.IPageCache.
package kd.bos.form;

/** Text values kept for the life of a page. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
