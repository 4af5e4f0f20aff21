package hep.wired.glast;

import hep.wired.hepeventserver.idl.HepEventServer;

import java.util.Properties;

/**
 * A running GLEAM event server, as GleamProgressPane started it.
 */
public class Gleam
{
    private HepEventServer server;
    private Properties serverProperties;

    /**
     * Made from the READY line. Both values are kept as given.
     */
    public Gleam(HepEventServer server, Properties serverProperties)
    {
        this.server = server;
        this.serverProperties = serverProperties;
    }

    public HepEventServer getHepEventServer()
    {
        return server;
    }

    // What the server reported about itself when it came up.
    public Properties getServerProperties()
    {
        return serverProperties;
    }
}
