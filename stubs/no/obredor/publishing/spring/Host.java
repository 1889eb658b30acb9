// Stand-in for the CMS that loads GraphiteReporterInit.
package no.obredor.publishing.spring;

import java.io.FileReader;

import no.obredor.publishing.api.configuration.SystemConfiguration;

import org.obredor.flytcms.graphite.GraphiteReporterInit;
import org.obredor.openaksess.metrics.OpenAksessMetrics;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Host {

    public static AutoCloseable start(SystemConfiguration configuration) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(RuntimeMode.class, () -> RuntimeMode.valueOf(configuration.getString("runtimeMode", "PRODUCTION")));
        context.registerBean(SystemConfiguration.class, () -> configuration);
        context.registerBean(GraphiteReporterInit.class);
        context.refresh();
        return context;
    }

    public static void main(String[] args) throws Exception {
        SystemConfiguration configuration = new SystemConfiguration();
        try (FileReader reader = new FileReader(args[0])) {
            configuration.load(reader);
        }
        OpenAksessMetrics.METRIC_REGISTRY.timer("startup").time(() -> start(configuration));
        Thread.currentThread().join();
    }
}
