/*
 * Holds one entry of the update list as Protocol fills it: build, name, change log, file URL and
 * destination, which stay 0 and empty strings until set.
 */
package garbenex.com.kfadli.update;

public class Version {

    private int _build = 0;
    private String _name = "";
    private String _changeLog = "";
    private String _url = "";
    private String _destination = "";

    public int getBuild() {
        return _build;
    }

    public void setBuild(int build) {
        _build = build;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getChangeLog() {
        return _changeLog;
    }

    public void setChangeLog(String log) {
        _changeLog = log;
    }

    public String getDestination() {
        return _destination;
    }

    public void setDestination(String destination) {
        _destination = destination;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    /**
     * For example, the name Beta with build 112 gives "Beta (build 112)".
     */
    @Override
    public String toString() {
        return _name + " (build " + _build + ")";
    }
}
