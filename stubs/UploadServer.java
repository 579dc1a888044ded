// Stand-in for the two upload web services (profileWeb and eventWeb), which are not to be had here.
// Run: java stubs/UploadServer.java PORT USER PASS
// It reads the multipart field "param", checks userPass = md5hex(upper(userCode) + PASS) and
// CS = md5hex(userCode + md5hex(userCode + userPass)) against USER and PASS, prints the XML and its
// item count, and answers <xml state="0"/> when both hold, state="1" when not.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class UploadServer {
    private static String user;
    private static String pass;

    public static void main(String[] args) throws IOException {
        user = args[1];
        pass = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", UploadServer::handle);
        server.start();
        System.out.println("upload receiver on port " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String state = "1";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String xml = field(body, exchange.getRequestHeaders().getFirst("Content-Type"), "param");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            String userCode = root.getAttribute("userCode");
            String userPass = root.getAttribute("userPass");
            boolean valid = userCode.equals(user) && userPass.equals(md5(userCode.toUpperCase() + pass))
                    && root.getAttribute("CS").equals(md5(userCode + md5(userCode + userPass)));
            state = valid ? "0" : "1";
            System.out.println(exchange.getRequestURI() + "\n" + xml);
            System.out.println("items: " + root.getElementsByTagName("item").getLength() + ", state " + state);
        } catch (Exception e) {
            System.out.println("bad upload: " + e);
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml state=\"" + state + "\"/>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // the content of the multipart/form-data part with the given name
    private static String field(String body, String contentType, String name) {
        String boundary = "--" + contentType.replaceAll(".*boundary=([^;]+).*", "$1");
        for (String part : body.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"" + name + "\"")) {
                String content = part.substring(split + 4);
                return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    private static String md5(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
