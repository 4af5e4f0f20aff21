// Stand-in for the host application's Application: the one instance and the user's settings only.
package org.freehep.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Application
{
    private static Application application;
    private Properties userProperties;

    public static Application getApplication()
    {
        if (application == null)
            application = new Application();
        return application;
    }

    public Properties getUserProperties()
    {
        if (userProperties == null)
        {
            userProperties = new Properties();
            final File file = new File(System.getProperty("user.home"), ".glast-gleam.properties");
            try (InputStream in = new FileInputStream(file))
            {
                userProperties.load(in);
            }
            catch (IOException x)
            {
                // No settings yet: the pages fall back to their defaults.
            }
            // The settings are written back once, when the program exits.
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    try (OutputStream out = new FileOutputStream(file))
                    {
                        userProperties.store(out, "Attach to Gleam");
                    }
                    catch (IOException x)
                    {
                        x.printStackTrace();
                    }
                }
            });
        }
        return userProperties;
    }
}
