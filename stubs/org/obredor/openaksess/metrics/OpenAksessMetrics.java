// Stand-in for the CMS's metrics.
package org.obredor.openaksess.metrics;

import com.codahale.metrics.MetricRegistry;

public class OpenAksessMetrics {
    public static final MetricRegistry METRIC_REGISTRY = new MetricRegistry();
}
