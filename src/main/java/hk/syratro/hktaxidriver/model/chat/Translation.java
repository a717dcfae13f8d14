package hk.syratro.hktaxidriver.model.chat;

/**
 * One translation of a chat message, from /messages/translate_message. The app only checks that
 * the reply has no error and reads no field of it, so it has none yet.
 */
public class Translation {
}
