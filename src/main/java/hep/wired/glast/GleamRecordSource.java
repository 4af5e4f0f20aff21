package hep.wired.glast;

import hep.wired.hepeventserver.idl.HepEventServer;

import java.io.IOException;
import java.util.Properties;

/**
 * The events of one dataset on the attached GLEAM server.
 */
public class GleamRecordSource
{
    private String name;
    private HepEventServer server;
    /**
     * Built once in the constructor and sent unchanged with every event request.
     */
    private Properties request = new Properties();

    public GleamRecordSource(String name, HepEventServer server, Properties serverProperties, Properties props)
    {
        this.name = name;
        this.server = server;
        // The dataset's folder and components go over the server's own properties.
        request.putAll(serverProperties);
        request.putAll(props);
    }

    public String getName()
    {
        return name;
    }

    // Returns the HepRep of the event on a "run event" line.
    public String getEvent(String runEvent) throws IOException
    {
        return server.getEvent(runEvent, request);
    }
}
