/*
 * Plain id and name pair with no JSON annotations.
 */
package hk.syratro.hktaxidriver.model;

public class TNGAccountStatus {
    public int id;
    public String name;
}
