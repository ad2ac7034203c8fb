/*
 * Declares an empty class with no fields, constructors or methods.
 */
package consent;

public class ConsentStatus {
}
