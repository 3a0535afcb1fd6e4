import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pridelia.api.PrideliaSystem;

/**
 * xwrapper (in the chain 001_prometheus writes for its wrapper sources), webservice and scan_fec,
 * against a web server on 127.0.0.1 that the test starts.
 */
class WebOperatorsTest extends PlanTestBase {
    /**
     * Created in startServer, then used by serve and stopServer.
     */
    static HttpServer server;
    static String base;

    /** The staff of one office, as a wrapper page: Data, one Row each, fields holding a Value. */
    static String staffPage(String query) {
        // Any other query, including null when the URL has none, leaves rows empty and gives a
        // Data element with no Row.
        String rows = "";
        // The non-ASCII name checks that the reply goes out and is read back as UTF-8.
        if ("city=Leeds".equals(query)) rows = row("Ada", "12") + row("Zoë", "3");
        if ("city=York".equals(query)) rows = row("Bob", "7");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>" + rows + "</Data>";
    }

    /**
     * Values are pasted in unescaped, so they must not hold XML markup characters.
     */
    static String row(String name, String room) {
        return "<Row><name><Value>" + name + "</Value></name><room><Value>" + room + "</Value></room></Row>";
    }

    /**
     * The %s in soap:address is filled with base by the /wsdl handler, so the endpoint is this
     * same server's /soap path. It declares one rpc/encoded operation, locate, which takes a
     * string part name and returns a string part room.
     */
    static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:tns=\"urn:staff\" targetNamespace=\"urn:staff\">"
            + "<message name=\"locateRequest\"><part name=\"name\" type=\"xsd:string\"/></message>"
            + "<message name=\"locateResponse\"><part name=\"room\" type=\"xsd:string\"/></message>"
            + "<portType name=\"StaffPortType\"><operation name=\"locate\">"
            + "<input message=\"tns:locateRequest\"/><output message=\"tns:locateResponse\"/></operation></portType>"
            + "<binding name=\"StaffBinding\" type=\"tns:StaffPortType\">"
            + "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
            + "<operation name=\"locate\"><soap:operation soapAction=\"\"/>"
            + "<input><soap:body use=\"encoded\" namespace=\"urn:staff\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></input>"
            + "<output><soap:body use=\"encoded\" namespace=\"urn:staff\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></output>"
            + "</operation></binding>"
            + "<service name=\"Staff\"><port name=\"StaffPort\" binding=\"tns:StaffBinding\">"
            + "<soap:address location=\"%s/soap\"/></port></service></definitions>";

    /** The SOAP service: locate(name) answers the room "R-" + the name in capitals. */
    static String soapReply(HttpExchange ex) throws Exception {
        // getElementsByTagNameNS needs namespace awareness, and the "*" namespace matches the name
        // element whatever prefix or namespace the request gives it.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // Takes the first element whose local name is name. If there is none, item(0) is null, and
        // the resulting exception becomes a 500 reply in serve.
        String name = f.newDocumentBuilder().parse(ex.getRequestBody())
                .getElementsByTagNameNS("*", "name").item(0).getTextContent();
        // For example, the name Ada gives <room>R-ADA</room> inside locateResponse.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body><ns1:locateResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:ns1=\"urn:staff\"><room xsi:type=\"xsd:string\">R-" + name.toUpperCase()
                + "</room></ns1:locateResponse></soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Builds a reply body from the exchange; each path gets its own lambda or method reference.
     */
    interface Page { String make(HttpExchange ex) throws Exception; }

    /**
     * Each reply is sent with the given type plus a UTF-8 charset, and with its exact byte length
     * so the client knows where the body ends.
     */
    static void serve(String path, String type, Page page) {
        server.createContext(path, ex -> {
            try {
                // Encodes before the headers go out, because sendResponseHeaders needs the byte
                // count, which is larger than the character count when a name such as Zoë is
                // present.
                byte[] body = page.make(ex).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(500, -1);
            }
            // Closing the exchange ends the response on both the success and the error path.
            ex.close();
        });
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default; the real port
        // is then read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/staff", "text/xml", ex -> staffPage(ex.getRequestURI().getRawQuery()));
        // base is read on each request, and it is already set by the time the WSDL is served.
        serve("/wsdl", "text/xml", ex -> String.format(WSDL, base));
        serve("/soap", "text/xml", WebOperatorsTest::soapReply);
        server.start();
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Each office is sent as a bare-named parameter of a URL with no query part; each Row of the
     * UTF-8 reply becomes a row beside the office's own values, with no pause per request.
     */
    @Test
    void xwrapperXqueryXml2relChain() throws Exception {
        // Wall time is measured so the last assertion can check the two requests finish well under
        // five seconds.
        long start = System.currentTimeMillis();
        // In this chain, xwrapper fetches /staff with city bound from each offices row and puts
        // the page in wrapper_data. xquery turns each page into results, one result per Row, in
        // answer. antiproject drops wrapper_data, and xml2rel splits each answer at
        // /results/result into rows that keep the office columns.
        List<String> rows = run("PLAN wrap { INPUT: stream offices OUTPUT: stream staff BODY {"
                + " xwrapper(\"" + base + "/staff\", \"city\", offices, \"wrapper_data\" : pages)"
                + " xquery(pages, \"wrapper_data\", \"<results> { for $b in .//Data/Row return <result>"
                + "<name>{$b/name/Value/text()}</name><room>{$b/room/Value/text()}</room></result> } </results>\","
                + " \"answer\" : answers)"
                + " antiproject(answers, \"wrapper_data\" : trimmed)"
                + " xml2rel(trimmed, \"answer\", \"/results/result\", \"index\" : staff) } }",
                relation("offices", "city char, code char", "Leeds|L", "York|Y"));
        // Leeds gives two staff rows and York gives one; each row keeps its city and code, and run
        // returns the rows sorted.
        assertEquals(List.of("city=Leeds;code=L;name=Ada;room=12", "city=Leeds;code=L;name=Zoë;room=3",
                "city=York;code=Y;name=Bob;room=7"), rows);
        assertTrue(System.currentTimeMillis() - start < 5000, "took " + (System.currentTimeMillis() - start) + " ms");
    }

    /** A bind map that ends with no entry (here after the rows wait in xwrapper) still sends them. */
    @Test
    void xwrapperWithAnEmptyBindMapSendsTheWaitingRows() throws Exception {
        // select passes no offices row here, so the bind map nomap ends empty. The URL already
        // carries city=York, so the single Leeds row is paired with Bob.
        List<String> rows = run("PLAN wrap { INPUT: stream offices OUTPUT: stream staff BODY {"
                + " slow(offices : late) select(late, \"city = 'none'\" : nomap)"
                + " xwrapper(\"" + base + "/staff?city=York\", nomap, offices, \"wrapper_data\" : pages)"
                + " xquery(pages, \"wrapper_data\", \"<results> { for $b in .//Data/Row return <result>"
                + "<name>{$b/name/Value/text()}</name></result> } </results>\", \"answer\" : answers)"
                + " antiproject(answers, \"wrapper_data\" : trimmed)"
                + " xml2rel(trimmed, \"answer\", \"/results/result\", \"index\" : staff) } }",
                relation("offices", "city char", "Leeds"));
        assertEquals(List.of("city=Leeds;name=Bob"), rows);
    }

    /** The WSDL names the service; its output is appended, prefixed "r." where the name is taken. */
    @Test
    void webserviceCallsTheSoapService() throws Exception {
        // webservice reads the WSDL at /wsdl, calls locate with each row's name value, and appends
        // the room part of the reply.
        List<String> rows = run("PLAN ws { INPUT: stream staff OUTPUT: stream out BODY {"
                + " webservice(\"" + base + "/wsdl\", \"locate\", \"name\", staff : out) } }",
                relation("staff", "name char, room char", "Ada|12", "Bob|7"));
        // The row already has a room attribute, so the returned part comes out as r.room; Ada gets
        // R-ADA beside her own room 12.
        assertEquals(List.of("name=Ada;r.room=R-ADA;room=12", "name=Bob;r.room=R-BOB;room=7"), rows);
    }

    /** The archive named in the registry is read to its end, and the output ends. */
    @Test
    void scanFecReadsTheZipOfTheRegistry(@TempDir Path dir) throws Exception {
        // A zip holding one entry, indiv.txt, with two ASCII bytes.
        Path zip = dir.resolve("indiv.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            z.putNextEntry(new ZipEntry("indiv.txt"));
            z.write("AB".getBytes(StandardCharsets.US_ASCII));
        }
        // The operator takes the archive's location from this registry key, given here as a file:
        // URI.
        PrideliaSystem.getRegistry().setValue("/operators/scan_fec/url", zip.toUri().toString());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // scan_fec writes to standard output, so System.out is swapped for an autoflushing buffer
        // and put back in finally, even when the assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // The operator puts out no rows; only its printed text shows that the archive was
            // read.
            assertEquals(List.of(), run("PLAN fec { INPUT: stream cand OUTPUT: stream out BODY {"
                    + " scan_fec(cand : out) } }", relation("cand", "id char", "00")));
        } finally {
            System.setOut(stdout);
        }
        // The captured text doubles as the failure message.
        assertTrue(printed.toString().contains("6566"), printed.toString());
    }
}
