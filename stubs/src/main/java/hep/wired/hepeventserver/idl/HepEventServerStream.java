// Stand-in for the ORB that carries HepEventServer calls: here they go over the GLEAM script's
// standard input and output, a call or a reply a line, each part URL-encoded.
package hep.wired.hepeventserver.idl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;

public class HepEventServerStream implements HepEventServer
{
    private BufferedReader in;
    private Writer out;

    public HepEventServerStream(BufferedReader in, OutputStream out)
    {
        this.in = in;
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public synchronized String getEvent(String runEvent, Properties properties) throws IOException
    {
        out.write(encode(runEvent) + " " + encode(properties) + "\n");
        out.flush();
        String reply = in.readLine();
        if (reply == null)
            throw new IOException("GLEAM has ended");
        String text = decode(reply.substring(reply.indexOf(' ') + 1));
        if (!reply.startsWith("OK "))
            throw new IOException(text);
        return text;
    }

    // The server's end: answers each call with its reply, and a call it cannot read with an error.
    public static void serve(HepEventServer server, BufferedReader in, Writer out) throws IOException
    {
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            String reply;
            try
            {
                int space = line.indexOf(' ');
                reply = "OK " + encode(server.getEvent(decode(line.substring(0, space)),
                        decodeProperties(line.substring(space + 1))));
            }
            catch (Exception x)
            {
                reply = "ERROR " + encode(String.valueOf(x));
            }
            out.write(reply + "\n");
            out.flush();
        }
    }

    public static String encode(Properties properties)
    {
        StringBuilder s = new StringBuilder();
        for (Iterator i = properties.stringPropertyNames().iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            s.append(s.length() > 0 ? "&" : "").append(encode(name)).append('=')
                    .append(encode(properties.getProperty(name)));
        }
        return s.toString();
    }

    public static Properties decodeProperties(String s)
    {
        Properties properties = new Properties();
        String[] pairs = s.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            if (eq >= 0)
                properties.setProperty(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
        }
        return properties;
    }

    private static String encode(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s)
    {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
