/*
 * Encodes and decodes a BER constructed element with tag 48. Its parts, in order, are a header, a
 * sequence, a footer, an optional element tagged 0xa0, a body, a tail and an optional element
 * tagged 0xa1. Encoding writes the parts that are present into a scratch encoder and wraps them
 * under the outer tag. Decoding reads the parts in the same order and returns the position reached
 * as soon as a required part is not decoded. Whether each optional element is present is decided
 * once, from the tag at the current position.
 */
package DalriNex;

class StreamCodec extends Element {
	Element headerCoder = new Element();
	SequenceCodec dataCoder = new SequenceCodec();
	Element footerCoder = new Element();

	Element firstMask = new Element();
	Element bodyCoder = new Element();
	Element tailCoder = new Element();
	Element lastMask = new Element();

	private boolean firstChecked = false;
	private boolean secondChecked = false;

	public StreamCodec() {
		super();
		tag = 48;

		// Optional parts start absent; encode writes them only after setPresent(true), and
		// decoding sets their presence from the input.
		firstMask.setPresent(false);
		lastMask.setPresent(false);

		firstMask.tag = 160;
		lastMask.tag = 161;

	}

	@Override
	public void encode(BerEncoder target) throws ExtensionException {
		BerEncoder out = new BerEncoder();
		headerCoder.encode(out);
		dataCoder.encode(out);
		footerCoder.encode(out);

		if (firstMask.isPresent()) {
			firstMask.setTag(160);
			firstMask.encode(out);
		}

		bodyCoder.encode(out);
		tailCoder.encode(out);

		if (lastMask.isPresent()) {
			lastMask.setTag(161);
			lastMask.encode(out);
		}

		out.wrap(tag);
		target.write(out.toByteArray());
	}

	@Override
	protected int decodeContents(byte[] data, int pos) {
		pos = headerCoder.decode(data, pos);
		if (!headerCoder.decoded) {
			return pos;
		}

		pos = dataCoder.decode(data, pos);
		if (!dataCoder.decoded) {
			return pos;
		}

		pos = footerCoder.decode(data, pos);
		if (!footerCoder.decoded) {
			return pos;
		}

		// The flag stops the first check from repeating once made; with no bytes left the check is
		// put off and the current position returned.
		if (!firstChecked) {
			if (pos >= data.length) {
				return pos;
			}
			checkFirstByte(data, pos);
		}

		if (firstMask.isPresent()) {
			pos = firstMask.decode(data, pos);
		}

		pos = bodyCoder.decode(data, pos);
		if (!bodyCoder.decoded) {
			return pos;
		}

		pos = tailCoder.decode(data, pos);
		if (!tailCoder.decoded) {
			return pos;
		}

		// optional trailing element
		if (pos < data.length) {
			if (!secondChecked) {
				checkSecondByte(data, pos);
			}

			if (lastMask.isPresent()) {
				pos = lastMask.decode(data, pos);
			}
		}

		pos = endDecode(data, pos);
		return pos;
	}

	protected void checkFirstByte(byte[] data, int pos) {
		int first = peekTag(data, pos);
		// 0xa0 marks the optional first element
		if (first == 160) {
			firstMask.setPresent(true);
		} else {
			firstMask.setPresent(false);
		}
		firstChecked = true;
	}

	protected void checkSecondByte(byte[] data, int pos) {
		int last = peekTag(data, pos);
		// 0xa1 marks the optional last element
		if (last == 161) {
			lastMask.setPresent(true);
		} else {
			lastMask.setPresent(false);
		}
		secondChecked = true;
	}

}
