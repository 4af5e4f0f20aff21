/*
 * Keeps one lazily created shared instance that the wizard pages use to pass state forward: the
 * attached Gleam, and the latest record source with its run/event lines.
 */
package hep.wired.glast;

import java.util.List;

/**
 * The plug-in: holds the attached Gleam and the events to browse.
 */
public class GLASTHepRepPlugin
{
    private static GLASTHepRepPlugin plugin;
    private Gleam gleam;
    private GleamRecordSource source;
    private List<String> eventList;

    public static GLASTHepRepPlugin getPlugin()
    {
        if (plugin == null)
            plugin = new GLASTHepRepPlugin();
        return plugin;
    }

    public Gleam getGleam()
    {
        return gleam;
    }

    public void setGleam(Gleam gleam)
    {
        this.gleam = gleam;
    }

    /**
     * The source and its list are only ever set together, so getSource and getEventList describe
     * the same dataset.
     */
    public void addSource(GleamRecordSource source, List<String> eventList)
    {
        this.source = source;
        this.eventList = eventList;
    }

    public GleamRecordSource getSource()
    {
        return source;
    }

    public List<String> getEventList()
    {
        return eventList;
    }
}
