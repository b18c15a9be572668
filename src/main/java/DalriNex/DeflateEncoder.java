/*
 * Buffers literals and length/distance matches for one deflate block, counting symbol frequencies
 * as they arrive, then writes the block with dynamic Huffman codes. Callers add items until
 * addLiteral or addMatch returns true, meaning the 16384-entry buffer is full, and then call
 * flushBlock. flushBlock builds lengths and codes for the literal/length and distance trees,
 * derives the code-length tree from both, and writes the header, the trees and the buffered items.
 * It leaves the buffer and frequencies in place; reset replaces the trees and clears them for the
 * next block.
 */
package DalriNex;

@SuppressWarnings("omitsync")

public class DeflateEncoder
{
	// order in which the code length code lengths are sent
	byte bitLengthOrder[];
	HuffmanTree literalTree;
	HuffmanTree distanceTree;
	HuffmanTree bitLengthTree;

	/**
	 * Each entry is a literal byte or a match length minus 3. The matching distances entry is 0
	 * for a literal, which is how flushBlock tells the two apart.
	 */
	byte symbols[];
	short distances[];
	int symbolCount;
	
	public DeflateEncoder()
	{
		
		bitLengthOrder = new byte[19];
		bitLengthOrder[0] = 16;
		bitLengthOrder[1] = 17;
		bitLengthOrder[2] = 18;
		bitLengthOrder[3] = 0;
		bitLengthOrder[4] = 8;
		bitLengthOrder[5] = 7;
		bitLengthOrder[6] = 9;
		bitLengthOrder[7] = 6;
		bitLengthOrder[8] = 10;
		bitLengthOrder[9] = 5;
		bitLengthOrder[10] = 11;
		bitLengthOrder[11] = 4;
		bitLengthOrder[12] = 12;
		bitLengthOrder[13] = 3;
		bitLengthOrder[14] = 13;
		bitLengthOrder[15] = 2;
		bitLengthOrder[16] = 14;
		bitLengthOrder[17] = 1;
		bitLengthOrder[18] = 15;		
		
		literalTree = new HuffmanTree(286,15);
		distanceTree = new HuffmanTree(30,15);
	    bitLengthTree = new HuffmanTree(19,7);
	    
	    symbols = new byte[16384];
	    distances = new short[16384];
	    symbolCount = 0;
	    

	}

	public void reset()
	{
		// New trees discard the previous block's frequencies, lengths and codes.
		literalTree = new HuffmanTree(286,15);
		distanceTree = new HuffmanTree(30,15);
	    bitLengthTree = new HuffmanTree(19,7);
	    
	    for (int i=0;i<16384;i++)
	    {
	    	symbols[i] = 0;
	    	distances[i] = 0;
	    }
	    symbolCount = 0;  
	}
	
	// maps a match length (minus 3) to its literal/length code
	private int lengthCode(int mlen)
	{
		// Length 258 (255 after subtracting 3) has its own code 285 instead of following the
		// pattern below.
		if (mlen == 255)
		{
			return 285;
		}
		else
		{
	        int len = 257;
	        // Each halving moves up one group of four codes; for length 13, mlen 10 becomes 5
	        // after one step, giving 257+4+5 = 266.
	        while ( mlen >= 8 )
	        {
	            len += 4;
	            mlen >>= 1;
	        }
	        return len + mlen;
		}
	}
	
    // maps a match distance to its distance code
    private int distanceCode( int distance )
    {
        int code;
        // Works on distance-1 so distance 1 maps to code 0; distance 5 becomes 4, which exceeds 3,
        // giving code 2 plus 4>>1 = 4.
        distance--;
        code=0;
        if ( distance > 511 ) { code += 16; distance >>= 8; }
        if ( distance > 31 ) { code += 8; distance >>= 4; }
        if ( distance > 7 ) { code += 4; distance >>= 2; }
        if ( distance > 3 ) { code += 2; distance >>= 1; }
        return code + distance;
    }    
    
    public boolean addLiteral(int symbol)
    {
    	symbols[symbolCount] = (byte)symbol;
    	distances[symbolCount] = 0;
    	symbolCount++;
    	
    	literalTree.frequencies[symbol]++;
    	
    	return (symbolCount == 16384);
    }
    
    public boolean addMatch(int len,int distance)
    { 
    	// Storing len-3 in a byte fits lengths 3..258. The short distance is read back with
    	// &0xFFFF, so values above 32767 come back intact.
    	symbols[symbolCount] = (byte)(len-3);
    	distances[symbolCount] = (short)distance;
    	symbolCount++;    	
    	
        int lencode = lengthCode( len-3 );
        int distcode = distanceCode( distance );

        literalTree.frequencies[lencode]++;
        distanceTree.frequencies[distcode]++;     	
    	
    	return (symbolCount == 16384);    	
    }
    
    public void flushBlock(BitBuffer writer,boolean lastBlock) throws ExtensionException
    {
    	// end-of-block symbol
    	literalTree.frequencies[256]++;
    	
        literalTree.buildLengths();
        distanceTree.buildLengths();

        literalTree.buildCodes();
        distanceTree.buildCodes();

        literalTree.countBitLengths(bitLengthTree);
        distanceTree.countBitLengths(bitLengthTree);

        bitLengthTree.buildLengths(); bitLengthTree.buildCodes();

        // trailing zero code length code lengths are not sent
        int clen_limit = 4;
        // Scans the send order from index 18 down, stopping at the highest nonzero length above
        // index 4; clen_limit becomes that index plus one, or stays 4.
        for (int i=18;i>clen_limit;i--)
        {
        	if (bitLengthTree.lengths[bitLengthOrder[i]] != 0)
        	{
        		clen_limit = i+1;
        	}
        }
        
        // block header: final flag, dynamic Huffman type
        writer.writeBits(lastBlock ? 1:0,1);
        writer.writeBits(2,2);
        
        // Header counts are sent minus their minimums: 257 literal/length codes, 1 distance code
        // and 4 code-length codes.
        writer.writeBits( literalTree.getCodeCount()-257,5);
        writer.writeBits( distanceTree.getCodeCount()-1,5);
        writer.writeBits( clen_limit-4,4 );
        
        for (int i=0;i<clen_limit;i++)
        {
            writer.writeBits( bitLengthTree.lengths[bitLengthOrder[i]],3);
        }
        
        literalTree.writeTree( writer,bitLengthTree );
        distanceTree.writeTree( writer,bitLengthTree );

        literalTree.setOutput( writer );
        distanceTree.setOutput( writer );

		// Replays the buffered items in order with the codes built above.
		for (int i=0;i<symbolCount;i++)
		{
			if (distances[i] == 0)
			{
				literalTree.writeSymbol( symbols[i]&0xFF );
			}
			else
			{
				int symbol = symbols[i]&0xFF;
				int distance = distances[i]&0xFFFF;
		        int lencode = lengthCode( symbol );
		        int distcode = distanceCode( distance );

		        literalTree.writeSymbol( lencode );
		        if ( lencode >= 261 && lencode <= 284 )
		        {
		            // Codes 261..284 carry (code-261)/4 extra bits from the low bits of length-3;
		            // length 13 uses code 266 with 1 bit, value 10&1 = 0.
		            int extra = ((lencode-261)/4);
		            writer.writeBits(symbol & ((1<<extra)-1),extra);
		        }

		        distanceTree.writeSymbol( distcode );
		        if ( distcode >= 4 )
		        {
		            // Distance codes from 4 up carry (code-2)/2 extra bits of distance-1; distance
		            // 5 uses code 4 with 1 bit, value 4&1 = 0.
		            int extra = ((distcode-2)/2);
		            writer.writeBits((distance-1) & ((1<<extra)-1),extra);
		        }
			}
		}

        // Writes the end-of-block symbol whose frequency was counted at the start of this method.
        literalTree.writeSymbol(256);
    }
}
