/*
 * Boots the application with a fixed user code, password and cycle properties, and points both
 * upload URLs at an in-process HttpServer that is started before the context. The receiver parses
 * each posted XML, files it as a profile or an event post by request path, and answers state 1
 * while the refusal counter is positive, state 0 otherwise. The tests drive the request_task
 * endpoint, the uProcess bean (reaching its private fields through the unproxied target) and
 * HttpClientUtil, then check the posted attributes and table rows through JdbcTemplate. The shared
 * Spring context keeps database rows between tests, while the post lists and counter are reset
 * before each one.
 */
package com.syviren.mcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.sun.net.httpserver.HttpServer;
import com.syviren.mcs.service.impl.HttpClientUtil;
import com.syviren.mcs.service.impl.uProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The jobs on the stand-in database, posting to a receiver inside the test. The slots are never
 * due and the event cycle never ends on their own, so the scheduler stays out of the way.
 */
@SpringBootTest(args = "--spring.config.additional-location=file:stubs/application.yml", properties = {
        "mcs.config.userCode=demo", "mcs.config.userPass=secret", "mcs.config.isEvent=Y",
        "mcs.config.eventCycle=32767", "mcs.config.minuteCycle=60/0" })
@AutoConfigureMockMvc
class McsJobsTest {

    // Static because the static property hook creates it before the context or any test instance
    // exists, and it is stopped once after all tests.
    private static HttpServer receiver;
    // Copy-on-write lists, because the server's handler thread appends while the test thread reads
    // and clears.
    private static final List<Element> profilePosts = new CopyOnWriteArrayList<>();
    private static final List<Element> eventPosts = new CopyOnWriteArrayList<>();
    // Posts still to refuse: with a value of n, exactly the next n posts get state 1, and after
    // that the counter goes below zero, which still means accept.
    private static final AtomicInteger refusals = new AtomicInteger();

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    // Injected as the Spring bean, possibly a proxy, so calls on it pass through any advice.
    @Autowired
    uProcess process;

    // Runs before the context is built, so the receiver is already listening and its port is known
    // when the two upload URLs are registered.
    @DynamicPropertySource
    static void uploadWebs(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // Keeps the text from the first "<?xml" through the end of the last "</xml>" (6
                // characters), dropping the multipart boundary and part headers around the XML; a
                // body without "<?xml" gives index -1, and substring then throws.
                Element root = DocumentHelper.parseText(body.substring(body.indexOf("<?xml"), body.lastIndexOf("</xml>") + 6)).getRootElement();
                (exchange.getRequestURI().getPath().equals("/event") ? eventPosts : profilePosts).add(root);
            } catch (DocumentException e) {
                // Wrapped because an HttpHandler may only throw IOException.
                throw new IOException(e);
            }
            // getAndDecrement reads before it lowers the counter: at 1, the first post sees 1 and
            // gets state 1, and the next sees 0 and gets state 0.
            byte[] answer = ("<xml state=\"" + (refusals.getAndDecrement() > 0 ? 1 : 0) + "\"/>").getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written next.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        receiver.start();
        // Reads back the port the system chose.
        String url = "http://localhost:" + receiver.getAddress().getPort();
        // Registered as suppliers, so the URLs resolve when the context reads these properties.
        registry.add("mcs.config.profileWeb", () -> url + "/profile");
        registry.add("mcs.config.eventWeb", () -> url + "/event");
    }

    @AfterAll
    static void stopReceiver() {
        receiver.stop(0);
    }

    @BeforeEach
    void clearPosts() {
        profilePosts.clear();
        eventPosts.clear();
        // Refusals start at zero, so every post is accepted unless a test sets a count.
        refusals.set(0);
    }

    @Test
    void requestTaskSavesAndPostsOneItemPerDeviceAndCaptureTime() throws Exception {
        // history before today is deleted, today's is kept
        jdbc.update("insert into mnt_sub_his (device_code, data_time) values ('D009', trunc(sysdate)), ('D009', trunc(sysdate) - 1)");
        // The endpoint is expected to echo the jsonData parameter unchanged as its response body.
        mvc.perform(post("/api/mcs/request_task").param("jsonData", "{\"task\":1}"))
                .andExpect(content().string("{\"task\":1}"));

        assertEquals(1, profilePosts.size());
        Element xml = profilePosts.get(0);
        // userPass is the MD5 hex of the upper-cased user code plus the password: with
        // userCode=demo the input is "DEMOsecret".
        String userPass = md5("DEMO" + "secret");
        assertEquals(userPass, xml.attributeValue("userPass"));
        // CS nests two digests: md5(userCode + md5(userCode + userPass)).
        assertEquals(md5("demo" + md5("demo" + userPass)), xml.attributeValue("CS"));
        // D001 has two profile ids at one time, D002 two times; D003's profile id and D001's old
        // record are left out
        List<Element> items = xml.elements("item");
        // List equality also fixes the order, D001's single merged item before D002's two.
        assertEquals(List.of("D001", "D002", "D002"), items.stream().map(e -> e.attributeValue("dc")).toList());
        Element d001 = items.get(0);
        assertEquals("120.5", d001.attributeValue("p"));
        assertEquals("41.5", d001.attributeValue("temperature"));
        assertEquals("SS-N01", d001.attributeValue("si"));
        assertEquals("1", d001.attributeValue("tp"));
        // CusType 4: the station comes through the customer's transformer
        assertEquals("South substation", items.get(1).attributeValue("sn"));
        assertEquals("0", items.get(1).attributeValue("tp"));

        // mnt_sub holds one row per device, so two rows remain although three items were posted.
        assertEquals(2, jdbc.queryForObject("select count(*) from mnt_sub", Integer.class));
        assertEquals(3, jdbc.queryForObject("select count(*) from mnt_sub_his where device_code <> 'D009'", Integer.class));
        // Of the two D009 rows only the one at today's midnight survives. The assertion after this
        // one ties D002's udate to the ft attribute of its later item, items.get(2).
        assertEquals(List.of(java.sql.Timestamp.valueOf(java.time.LocalDate.now().atStartOfDay())),
                jdbc.queryForList("select data_time from mnt_sub_his where device_code = 'D009'", java.sql.Timestamp.class));
        // D002's parent code is its customer's, beside its phase-C power
        assertEquals(List.of("D001|Y|North substation|120.5", "D002|N|South substation|5.5|TR02|1.5|" + items.get(2).attributeValue("ft")),
                jdbc.queryForList("select device_code || '|' || is_abr || '|' || station_name || '|' || p || case when"
                        + " device_code = 'D002' then '|' || parent_code || '|' || pc || '|' || to_char(udate, 'yyyy-mm-dd hh24:mi:ss') end"
                        + " from mnt_sub order by device_code", String.class));
    }

    @Test
    void refusedProfileUploadLeavesTheSlotDue() throws Exception {
        // Unwraps the Spring proxy, so reflection reaches the real instance's private fields while
        // calls still go through process.
        uProcess target = AopTestUtils.getTargetObject(process);
        // A single slot whose third value the test reads as its done mark: 0 before an accepted
        // upload, 1 after.
        Short[][] slots = { { 0, 0, 0 } };
        ReflectionTestUtils.setField(target, "ProcessTime", slots);
        // Only the first profile post is refused.
        refusals.set(1);
        process.CheckBusiness();
        // The test polls because CheckBusiness returns before the upload ends, waiting until a
        // post has arrived and FReady reads true again.
        await(() -> !profilePosts.isEmpty() && (Boolean) ReflectionTestUtils.getField(target, "FReady"));
        // After the refused post the slot stays unmarked.
        assertEquals((short) 0, slots[0][2]);

        // Each call may start another run; with refusals now at or below zero, the next upload is
        // accepted and marks the slot.
        await(() -> {
            process.CheckBusiness();
            return slots[0][2] == 1;
        });
    }

    @Test
    void aRefusedPageFailsTheTransferThoughALaterPageIsAccepted() {
        // 100 records of D003 more make a second page; the first page is refused
        jdbc.update("insert into amr_profile_record select '07200002', 'D003', DATE_TRUNC('HOUR', LOCALTIMESTAMP)"
                + " - X * INTERVAL '1' MINUTE from system_range(1, 100)");
        // Refuses the first page's post only, so the second page's post is accepted.
        refusals.set(1);
        try {
            // Expected false for the whole transfer, though both pages were posted.
            assertFalse(process.ProcessorCT((short) 5));
            assertEquals(2, profilePosts.size());
        } finally {
            // Cleanup runs even on failure, removing the added records and the rows the run wrote
            // for D003, because later tests share the same database.
            jdbc.batchUpdate("delete from amr_profile_record where device_code = 'D003' and profile_id = '07200002'",
                    "delete from mnt_sub where device_code = 'D003'", "delete from mnt_sub_his where device_code = 'D003'");
        }
    }

    @Test
    void anUploadClosesItsConnectionAndHasNoReplyWhenTheWebIsDown() throws Exception {
        String url;
        // Backlog 1 on loopback, with a free port picked by the system.
        try (ServerSocket web = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            url = "http://localhost:" + web.getLocalPort() + "/";
            // Accepts one connection, answers it, and reports whether the client then closed its
            // side.
            FutureTask<Boolean> closedByClient = new FutureTask<>(() -> {
                try (Socket socket = web.accept()) {
                    // A 5-second read timeout makes a stalled read fail instead of blocking the
                    // task.
                    socket.setSoTimeout(5000);
                    InputStream in = socket.getInputStream();
                    StringBuilder request = new StringBuilder();
                    // Reads one character at a time until the request ends with "--\r\n", the
                    // multipart closing boundary, or the stream ends.
                    for (int b; !request.toString().endsWith("--\r\n") && (b = in.read()) != -1; request.append((char) b));
                    // Content-Length 16 is the byte length of <xml state="0"/>.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 16\r\n\r\n<xml state=\"0\"/>".getBytes());
                    // read returns -1 only once the client has closed the connection.
                    return in.read() == -1;
                }
            });
            new Thread(closedByClient).start();
            assertEquals("<xml state=\"0\"/>", HttpClientUtil.httpPost(url, "<xml/>"));
            // Waits at most 10 seconds for the accepting task.
            assertTrue(closedByClient.get(10, TimeUnit.SECONDS));
        }
        // The socket is closed by now, so nothing listens on the port and httpPost is expected to
        // return the empty string.
        assertEquals("", HttpClientUtil.httpPost(url, "<xml/>"));
    }

    @Test
    void checkBusinessPostsEveryCountedDeviceWithItsStatesAndNames() throws Exception {
        uProcess target = AopTestUtils.getTargetObject(process);
        // With FLastTime at 0 the event upload is expected to run on this call, since
        // eventCycle=32767 keeps it from coming due by itself.
        ReflectionTestUtils.setField(target, "FLastTime", 0L);
        process.CheckBusiness();
        await(() -> !eventPosts.isEmpty());

        List<Element> items = eventPosts.get(0).elements("item");
        // Every counted device appears, in device-code order.
        assertEquals(List.of("D001", "D002", "D003"), items.stream().map(e -> e.attributeValue("dc")).toList());
        // D001's newest event is not a power-off, though an older one is
        assertEquals("Y|2026-01-05 08:00:00|N|2026-01-05 08:00:00|North branch|Three-phase meter|SV-10|Industrial supply|Line North 1",
                describe(items.get(0)));
        // the newest event is the power-off code
        assertEquals("N|2026-01-06 09:15:00|Y|2026-01-06 09:14:00|South branch|Single-phase meter|SV-20|Residential supply|Line South 2",
                describe(items.get(1)));
        // no event: powered off since registration; no time online: the creation date
        assertEquals("N|2025-12-01 10:00:00|Y|2025-12-01 00:00:00", describe(items.get(2)).substring(0, 43));
    }

    // Joins nine attributes with "|", and String.join writes a missing one as "null". For D003
    // only the first 43 characters, the four state fields, are compared.
    private static String describe(Element item) {
        return String.join("|", item.attributeValue("ol"), item.attributeValue("olt"), item.attributeValue("po"),
                item.attributeValue("pot"), item.attributeValue("bn"), item.attributeValue("dmn"),
                item.attributeValue("svc"), item.attributeValue("svcn"), item.attributeValue("tan"));
    }

    private static String md5(String value) {
        // commons-codec hashes the UTF-8 bytes and returns lower-case hex.
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(value);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checks once more, so a timeout fails as an assertion.
        assertTrue(done.getAsBoolean());
    }
}
