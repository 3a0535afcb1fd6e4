/*
 * Serves the test examples over one HttpServer: start registers a Page per path, and each Page
 * builds its body from the files of dir on every request. serve turns that body into a 200 reply,
 * or into a 404 with no body when building it throws. The WSDL's SOAP address is built from the
 * port actually bound, so port 0 works. staff rereads web/staff.txt on each call, so edits to it
 * show on the next request.
 */
package prometheus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The servers Mediator's registry mode and its wrapper and webservice sources talk to, on
 * 127.0.0.1, answering from the files of an examples folder:
 * <ul>
 * <li>/registry?domain=NAME: the registry page, NAME.txt between &lt;pre&gt; and &lt;/pre&gt;;</li>
 * <li>/staff?city=C: the wrapper, one &lt;Row&gt; per line of web/staff.txt
 * (city|name|room|ext) of city C, its name and room each in a &lt;Value&gt;;</li>
 * <li>/wsdl and /soap: the SOAP service, extension(room) answering the ext of that room.</li>
 * </ul>
 * Used by the tests, and by the README: {@code java ... prometheus.LocalServers PORT DIR}.
 */
public class LocalServers {

    /**
     * The %s takes the server's base address, so the SOAP endpoint is base/soap. The rpc/encoded
     * binding has one operation, extension, with a string part room in and a string part ext out.
     */
    static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:tns=\"urn:phones\" targetNamespace=\"urn:phones\">"
            + "<message name=\"extensionRequest\"><part name=\"room\" type=\"xsd:string\"/></message>"
            + "<message name=\"extensionResponse\"><part name=\"ext\" type=\"xsd:string\"/></message>"
            + "<portType name=\"PhonesPortType\"><operation name=\"extension\">"
            + "<input message=\"tns:extensionRequest\"/><output message=\"tns:extensionResponse\"/></operation></portType>"
            + "<binding name=\"PhonesBinding\" type=\"tns:PhonesPortType\">"
            + "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
            + "<operation name=\"extension\"><soap:operation soapAction=\"\"/>"
            + "<input><soap:body use=\"encoded\" namespace=\"urn:phones\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></input>"
            + "<output><soap:body use=\"encoded\" namespace=\"urn:phones\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></output>"
            + "</operation></binding>"
            + "<service name=\"Phones\"><port name=\"PhonesPort\" binding=\"tns:PhonesBinding\">"
            + "<soap:address location=\"%s/soap\"/></port></service></definitions>";

    /**
     * Builds the reply body for one exchange; any exception it throws becomes a 404 in serve.
     */
    interface Page { String make(HttpExchange ex) throws Exception; }

    /** Starts the servers on 127.0.0.1:port (0: any free port) over the files of dir. */
    public static HttpServer start(int port, Path dir) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Read from the bound address so that port 0 yields the port actually chosen.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The domain parameter names the file, and a missing file makes readString throw, so the
        // reply is a 404.
        serve(server, "/registry", ex -> "<html><body><pre>"
                + Files.readString(dir.resolve(param(ex, "domain") + ".txt")) + "</pre></body></html>");
        // A row is sent only when its city field equals the city parameter exactly, and the ext
        // field is left out of this page.
        serve(server, "/staff", ex -> {
            StringBuilder rows = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>");
            for (String[] r : staff(dir))
                if (r[0].equals(param(ex, "city")))
                    rows.append("<Row><name><Value>").append(r[1]).append("</Value></name><room><Value>")
                            .append(r[2]).append("</Value></room></Row>");
            return rows.append("</Data>").toString();
        });
        serve(server, "/wsdl", ex -> String.format(WSDL, base));
        // Parses the request namespace-aware and takes the text of the first room element in any
        // namespace. A request with no room element throws here and gets a 404.
        serve(server, "/soap", ex -> {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            String room = f.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS("*", "room").item(0).getTextContent();
            // An unknown room answers an empty ext; when several lines share the room, the last of
            // them wins.
            String ext = "";
            for (String[] r : staff(dir))
                if (r[2].equals(room))
                    ext = r[3];
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<soapenv:Body><ns1:extensionResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                    + " xmlns:ns1=\"urn:phones\"><ext xsi:type=\"xsd:string\">" + ext
                    + "</ext></ns1:extensionResponse></soapenv:Body></soapenv:Envelope>";
        });
        // Started only after every context is registered, so no request meets a missing path.
        server.start();
        return server;
    }

    /**
     * Blank lines are skipped and each other line is split on |, in the order city, name, room,
     * ext.
     */
    static List<String[]> staff(Path dir) throws IOException {
        return Files.readAllLines(dir.resolve("web/staff.txt")).stream()
                .filter(l -> !l.isBlank()).map(l -> l.split("\\|")).toList();
    }

    /**
     * Scans the raw query for name= and decodes only the value, e.g. city=New%20York gives New
     * York. An absent parameter gives an empty string. A request with no query string at all
     * throws, which serve answers with a 404.
     */
    static String param(HttpExchange ex, String name) {
        for (String p : ex.getRequestURI().getRawQuery().split("&"))
            if (p.startsWith(name + "="))
                return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
        return "";
    }

    /**
     * The registry replies as HTML and every other path as XML, both in UTF-8.
     */
    static void serve(HttpServer server, String path, Page page) {
        server.createContext(path, ex -> {
            try {
                // The body is built before any header goes out, so a failing page can still be
                // answered with a 404.
                byte[] body = page.make(ex).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/" + (path.equals("/registry") ? "html" : "xml") + "; charset=utf-8");
                // The length counts bytes, not chars; Zoë takes five bytes in UTF-8.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange on both the success and the 404 path.
            ex.close();
        });
    }

    /**
     * Arguments are the port and then the examples folder; the printed address shows the real port
     * when 0 was given.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
