// Stand-in for GLEAM's event server on a GLEAM host, started by stubs/ssh_gleam_server. GLEAM itself
// is not rebuilt: each event's HepRep is made from the request, not read from the data.
package stubs;

import hep.wired.hepeventserver.idl.HepEventServer;
import hep.wired.hepeventserver.idl.HepEventServerStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class GleamServer implements HepEventServer
{
    public String getEvent(String runEvent, Properties properties) throws IOException
    {
        String[] ids = runEvent.trim().split("\\s+");
        if (ids.length != 2)
            throw new IOException("Not a 'run event' line: " + runEvent);
        return "<?xml version=\"1.0\"?>\n<heprep>\n"
                + attribute("Run", String.valueOf(Long.parseLong(ids[0])))
                + attribute("Event", String.valueOf(Long.parseLong(ids[1])))
                + attribute("Folder", properties.getProperty("folder", ""))
                + attribute("Components", properties.getProperty("components", ""))
                + attribute("Server", properties.getProperty("version", ""))
                + "</heprep>\n";
    }

    private static String attribute(String name, String value)
    {
        return "  <attvalue name=\"" + name + "\" value=\""
                + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"/>\n";
    }

    public static void main(String[] args) throws IOException
    {
        System.out.println("Starting GLEAM stand-in");
        System.out.println("Loading geometry");
        Properties properties = new Properties();
        properties.setProperty("version", "GLEAM stand-in 1.0");
        // This line tells the progress pane that the server is up, and what it is.
        System.out.println("READY " + HepEventServerStream.encode(properties));
        HepEventServerStream.serve(new GleamServer(), new BufferedReader(new InputStreamReader(System.in)),
                new OutputStreamWriter(System.out));
    }
}
