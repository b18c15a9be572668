package DalriNex;

public class ProviderBase extends AbstractResource {

}
