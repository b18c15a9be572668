package DalriNex;

/** The product the driver messages name. */
class DriverInfo
{
	public static final String PRODUCT_NAME = "MySQL server version";
}
