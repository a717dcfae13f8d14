/*
 * Id and name pair with public fields and no behaviour.
 */
package hk.syratro.hktaxidriver.model;

public class TNGAccountType {
    public int id;
    public String name;
}
