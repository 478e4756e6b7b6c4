// Stand-in for JEI: IRecipeCatalystRegistration, written from what the mod calls.
package mezz.jei.api.registration;

/** The mod registers no catalysts, so nothing is called on this. */
public interface IRecipeCatalystRegistration {
}
