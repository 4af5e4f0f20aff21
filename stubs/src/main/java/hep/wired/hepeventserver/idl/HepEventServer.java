// Stand-in for the host application's HepEventServer IDL interface (this JDK has no CORBA):
// only the call that GleamRecordSource makes.
package hep.wired.hepeventserver.idl;

import java.io.IOException;
import java.util.Properties;

public interface HepEventServer
{
    // Returns the HepRep of the event on a "run event" line, read as the properties ask.
    String getEvent(String runEvent, Properties properties) throws IOException;
}
