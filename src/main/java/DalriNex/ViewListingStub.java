/*
 * Subclass of ExecuteCommand that adds nothing; all behaviour is inherited.
 */
package DalriNex;

public class ViewListingStub extends ExecuteCommand { }
