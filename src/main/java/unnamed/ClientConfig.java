package unnamed;

/**
 * Client settings for NapClient. Every caller passes null, and NapClient reads none.
 */
public class ClientConfig {
}
