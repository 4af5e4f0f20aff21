// Stand-in for a GLEAM host's SSH daemon: listens on 127.0.0.1, lets one user in by password or by
// a key in an authorized_keys file, and runs each exec command through /bin/sh as a process.
package stubs;

import java.io.IOException;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

public class SshHost
{
    public static SshServer start(int port, final String user, final String password, String authorizedKeys)
            throws IOException
    {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        // Unlike a real SSH host, a new host key is made at each start and never saved.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(Paths.get(authorizedKeys))
        {
            protected boolean isValidUsername(String name, ServerSession session)
            {
                return user.equals(name);
            }
        });
        sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        sshd.start();
        return sshd;
    }

    // Arguments: port user password authorized_keys
    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("SSH host stand-in on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
