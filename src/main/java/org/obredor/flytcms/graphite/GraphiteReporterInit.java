/*
 * Sends every metric in the shared registry to a Graphite server on a fixed schedule, but only in
 * production mode with graphite.enabled set to true. Spring calls initGraphiteReport after
 * injecting the runtime mode and configuration. That method reads server, port, prefix and period
 * from the configuration, then builds and starts the reporter and keeps it in a field. On
 * shutdown, stopGraphiteReport stops whatever reporter that field holds.
 */
package org.obredor.flytcms.graphite;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.graphite.Graphite;
import com.codahale.metrics.graphite.GraphiteReporter;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import no.obredor.publishing.api.configuration.SystemConfiguration;
import no.obredor.publishing.spring.RuntimeMode;

import org.obredor.openaksess.metrics.OpenAksessMetrics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;

public class GraphiteReporterInit {

    private static final Logger log = LoggerFactory.getLogger(GraphiteReporterInit.class);

    @Autowired
    private RuntimeMode runtimeMode;

    @Autowired
    private SystemConfiguration configuration;

    /**
     * Stays null when start-up returns early, so the shutdown hook has to check it before
     * stopping.
     */
    private GraphiteReporter reporter;

    @PostConstruct
    public void initGraphiteReport() throws BeansException {
        // Ikke start om vi ikke er i produksjon, eller hvis ikke graphite.enabled=true
        
        if (runtimeMode != RuntimeMode.PRODUCTION || !configuration.getBoolean("graphite.enabled", false)) {
            return;
        }

        final MetricRegistry metricRegistry = OpenAksessMetrics.METRIC_REGISTRY;

        // A missing server or prefix aborts start-up with an IllegalArgumentException, while a
        // missing port falls back to 2003.
        final String server = getRequiredConfig("graphite.server", "graphite.server is required");
        final int port = configuration.getInt("graphite.port", 2003);
        final String prefix = getRequiredConfig("graphite.prefix", "graphite.prefix is required");

        final int reportPeriod = configuration.getInt("graphite.reportPeriod", 10);
        // The unit is looked up by enum constant name, so it must be spelled like SECONDS or
        // MINUTES; with the defaults the reporter sends every 10 seconds.
        final String reportPeriodTimeunit = configuration.getString("graphite.reportPeriodTimeunit", TimeUnit.SECONDS.name());

        final Graphite graphite = new Graphite(new InetSocketAddress(server, port));
        reporter = GraphiteReporter.forRegistry(metricRegistry)
                .prefixedWith(prefix)
                .convertRatesTo(TimeUnit.SECONDS)
                .convertDurationsTo(TimeUnit.MILLISECONDS)
                .filter(MetricFilter.ALL)
                .build(graphite);
        // An unknown unit name makes TimeUnit.valueOf throw here, so the reporter is already built
        // and stored but never started.
        reporter.start(reportPeriod, TimeUnit.valueOf(reportPeriodTimeunit));
        log.info("Startet GraphiteReporter with server {}:{} with prefix «{}». Reporting every {} {}",
                server, port, prefix, reportPeriod, reportPeriodTimeunit);
    }

    @PreDestroy
    public void stopGraphiteReport() {
        if (reporter != null) {
            reporter.stop();
        }
    }

    private String getRequiredConfig(String name, String error) {
        String value = configuration.getString(name);
        // Only a null value counts as missing here.
        if (value == null) {
            throw new IllegalArgumentException(error);
        }
        return value;
    }
}
