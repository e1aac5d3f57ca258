/*
 * Serializable builder that creates a Composition when called.
 */
package so.swing.graphchart;

import java.io.Serializable;

public interface CompositionFactory extends Serializable {
    public Composition build();
}
