// Stand-in for the CMS's runtime mode.
package no.obredor.publishing.spring;

public enum RuntimeMode {
    PRODUCTION, DEVELOPMENT
}
