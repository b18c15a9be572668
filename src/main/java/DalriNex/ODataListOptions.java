package DalriNex;

class ODataListOptions extends Element
{
    public ODataListOptions()
    {
        this.tag = 2;
    }

    @Override
    public void writeOptions(BerEncoder ber) throws ExtensionException
    {
        ber.write(this.value, this.tag);
    }
}// end class ODataListOptions
