/*
 * Pairs a document photo's path with a text description.
 */
package hk.syratro.hktaxidriver.model;

public class DocumentPhoto {
    public String path;
    public String description;
}
