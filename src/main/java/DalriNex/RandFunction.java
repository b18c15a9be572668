/*
 * Implements the RAND script function: with no argument it returns MathHelper.random(), otherwise
 * the first argument is parsed as an integer seed and passed to MathHelper.seededRandom.
 */
package DalriNex;

public class RandFunction extends FunctionBase implements Function 
{
		public String getInfo() 
		{
			return "<rsb:info title='RAND ( [ integer_seed ] )' desc='Returns a pseudorandom float value from 0 through 1, exclusive.'>"
			+ "<ns prefix=SqlMath        name=http://www.acme.example/formatters/string />"		
			+ "<input name='seed' desc='The optional integer expression that specifies the seed value. If seed is not specified, a seed value at random will be assigned.' />"	
			+ "<output desc='The random number generated.' xs:type='double'/>"
			+ "</rsb:info>";
		}

		@Override
		public String execute(String[] vals) throws DataException {
			if (vals.length==0)  {
				return "" + MathHelper.random();
			}
        
			// One-element array through which tryParse hands back the parsed seed.
			int[] seed = new int[1];
			if (!MathHelper.tryParse(vals[0], seed))  {
				MathHelper.invalidArgument("RAND", vals[0]);
			}
        
			return "" + MathHelper.seededRandom(seed[0]);
		}
}
