import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import pridelia.api.PrideliaException;

/** email and fax send their mail to an SMTP server on 127.0.0.1 that the test starts. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MailOperatorsTest {

    GreenMail smtp;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        // Port 0 with dynamicPort lets the server take any free port, so the test does not depend
        // on a fixed port being available.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        Path reg = dir.resolve("reg.properties");
        // fax reads its mail host, sender and recipient from the registry, while email takes the
        // same values as plan arguments.
        Files.writeString(reg, "/operators/fax/mailhost=127.0.0.1\n"
                + "/operators/fax/from=office@example.org\n"
                + "/operators/fax/to=gateway@example.org\n");
        System.setProperty("pridelia.registry", "file:" + reg);
    }

    @AfterEach
    void stop() {
        smtp.stop();
        System.clearProperty("mail.smtp.port");
        System.clearProperty("pridelia.registry");
    }

    private static String body(MimeMessage m) {
        // Line endings are normalised to "\n" so the expected bodies can be written with plain
        // newlines.
        return GreenMailUtil.getBody(m).replace("\r\n", "\n");
    }

    @Test
    void emailAndFaxSendALinePerTuple() throws Exception {
        DbOperatorsTest.run("PLAN m { INPUT: stream staff BODY {"
                + " email(staff, \"desk@example.org\", \"boss@example.org\", \"127.0.0.1\", \"Staff\","
                + " \"Our staff:\", \"$name$ works in $city$\", \"Regards\" : )"
                + " fax(staff, \"5550100\", \"Staff list\", \"$name$ ($city$)\", \"End\" : ) } }",
                DbOperatorsTest.relation("staff", "name char, city char", "Ada|Leeds"));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length);
        // The two messages may arrive in either order, so the email is found by its subject and
        // the fax is the other one.
        MimeMessage mail = got[0].getSubject().equals("Staff") ? got[0] : got[1];
        MimeMessage fax = got[0] == mail ? got[1] : got[0];
        assertEquals("desk@example.org", mail.getFrom()[0].toString());
        assertEquals("boss@example.org", mail.getAllRecipients()[0].toString());
        // Each $name$ and $city$ is replaced from the tuple: the email body is the header line,
        // one line per tuple, a blank line and the closing line.
        assertEquals("Our staff:\nAda works in Leeds\n\nRegards", body(mail));
        assertEquals("office@example.org", fax.getFrom()[0].toString());
        assertEquals("gateway@example.org", fax.getAllRecipients()[0].toString());
        // The fax's subject is the fax number, and its body puts blank lines after the header and
        // before the closing line.
        assertEquals("5550100", fax.getSubject());
        assertEquals("Staff list\n\nAda (Leeds)\n\nEnd", body(fax));
    }

    @Test
    void aSecondSenderIsNamedInTheError() {
        // The sender argument holds two addresses separated by "|", and the error message must
        // name the on_from input.
        PrideliaException e = assertThrows(PrideliaException.class, () -> DbOperatorsTest.run(
                "PLAN m { INPUT: stream staff BODY { email(staff, \"a@example.org|b@example.org\","
                + " \"boss@example.org\", \"127.0.0.1\", \"Staff\", \"-\", \"$name$\", \"-\" : ) } }",
                DbOperatorsTest.relation("staff", "name char", "Ada")));
        assertTrue(e.getMessage().contains("Multiple input for on_from"), e.getMessage());
    }
}
