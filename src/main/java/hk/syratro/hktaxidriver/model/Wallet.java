package hk.syratro.hktaxidriver.model;

/**
 * The driver's wallet held in DataObject.wallet. Nothing in the app fills or reads it, so it has
 * no fields yet.
 */
public class Wallet {
}
