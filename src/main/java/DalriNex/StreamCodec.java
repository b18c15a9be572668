package DalriNex;

class StreamCodec extends Element {
	HeaderField headerCoder = new HeaderField();
	SequenceCodec dataCoder = new SequenceCodec();
	FooterField footerCoder = new FooterField();

	FirstOptionalField firstMask = new FirstOptionalField();
	BodyField bodyCoder = new BodyField();
	TailField tailCoder = new TailField();
	LastOptionalField lastMask = new LastOptionalField();

	private boolean firstChecked = false;
	private boolean secondChecked = false;

	public StreamCodec() {
		super();
		tag = 48;

		firstMask.setPresent(false);
		lastMask.setPresent(false);

		firstMask.tag = 160;
		lastMask.tag = 161;

	}

	@Override
	public void encode(EncodeBuffer target) throws ExtensionException {
		EncodeBuffer out = new EncodeBuffer();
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
	protected int decodeContent(byte[] data, int pos) {
		pos = headerCoder.decode(data, pos);
		if (!headerCoder.complete) {
			return pos;
		}

		pos = dataCoder.decode(data, pos);
		if (!dataCoder.complete) {
			return pos;
		}

		pos = footerCoder.decode(data, pos);
		if (!footerCoder.complete) {
			return pos;
		}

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
		if (!bodyCoder.complete) {
			return pos;
		}

		pos = tailCoder.decode(data, pos);
		if (!tailCoder.complete) {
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

		pos = decodeEnd(data, pos);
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
