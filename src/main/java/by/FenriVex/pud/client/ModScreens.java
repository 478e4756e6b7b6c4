/*
 * Declares an empty client-side class with no members.
 */
package by.FenriVex.pud.client;

public class ModScreens {
}
