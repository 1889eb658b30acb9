/*
 * Starts the host from properties text and checks GraphiteReporterInit: when enabled, it sends the
 * shared registry's counters to a local socket as 'prefix.name.count value timestamp' lines until
 * the context closes; development mode or empty settings start without error, and a missing prefix
 * fails startup.
 */
package org.obredor.flytcms.graphite;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Scanner;

import no.obredor.publishing.api.configuration.SystemConfiguration;
import no.obredor.publishing.spring.Host;

import org.junit.Test;
import org.obredor.openaksess.metrics.OpenAksessMetrics;
import org.springframework.beans.factory.BeanCreationException;

public class GraphiteReporterInitTest {

    /**
     * Settings use properties syntax, with one key=value pair per line.
     */
    private static AutoCloseable start(String settings) throws Exception {
        SystemConfiguration configuration = new SystemConfiguration();
        configuration.load(new StringReader(settings));
        return Host.start(configuration);
    }

    @Test(expected = SocketTimeoutException.class)
    public void sendsMetricsToGraphiteUntilClosed() throws Exception {
        OpenAksessMetrics.METRIC_REGISTRY.counter("visits").inc(3);
        // Port 0 binds any free port, and the settings then pass that port as graphite.port.
        try (ServerSocket server = new ServerSocket(0)) {
            try (AutoCloseable context = start("graphite.enabled=true\ngraphite.server=localhost\ngraphite.prefix=test\ngraphite.reportPeriod=1\ngraphite.port=" + server.getLocalPort());
                    Socket socket = server.accept()) {
                String line = new Scanner(socket.getInputStream()).nextLine();
                // With prefix test and the counter at 3, the line must read test.visits.count 3
                // followed by digits.
                assertTrue(line, line.matches("test\\.visits\\.count 3 \\d+"));
            }
            // After the context closes, one more connection within 1.5 s is accepted, and the
            // second accept must then time out, which gives the expected SocketTimeoutException.
            server.setSoTimeout(1500);
            server.accept().close();
            server.accept();
        }
    }

    @Test
    public void startsWithoutReportingUnlessProductionAndEnabled() throws Exception {
        start("runtimeMode=DEVELOPMENT\ngraphite.enabled=true");
        start("");
    }

    @Test
    public void failsWithoutPrefix() throws Exception {
        try {
            start("graphite.enabled=true\ngraphite.server=localhost");
            fail();
        } catch (BeanCreationException e) {
            assertEquals("graphite.prefix is required", e.getCause().getMessage());
        }
    }
}
