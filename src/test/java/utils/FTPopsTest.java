package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs an FTP server on 127.0.0.1 port 21 (binding it needs root) with the user "author",
 * password "secret", and a folder "drafts" in its home.
 */
public class FTPopsTest {

    static FtpServer server;
    public static File home;

    @BeforeClass
    public static void startServer() throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        // The folder must exist, because the upload changes into it before storing the file.
        new File(home, "drafts").mkdir();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("author");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without write permission the server would refuse to store the file.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void uploadPutsTheFileInTheFolder() throws Exception {
        File draft = Files.createTempFile("draft-", ".txt").toFile();
        FileOps.saveTxtFile(draft, "Draft text\n");
        // The arguments are host, user, password, remote folder and local path. The file is stored
        // under its own name in that folder.
        assertEquals("", FTPops.uploadFTP("127.0.0.1", "author", "secret", "drafts", draft.getPath()));
        assertEquals("Draft text\n", FileOps.readTextFile(new File(home, "drafts/" + draft.getName())));
    }

    @Test
    public void uploadWithAWrongPasswordReturnsTheServersReply() {
        String error = FTPops.uploadFTP("127.0.0.1", "author", "wrong", "drafts", "any.txt");
        // A login refused with a wrong password comes back as the server's 530 reply, and the
        // message is passed to the assertion to show what came back instead.
        assertTrue(error, error.startsWith("530 "));
    }
}
