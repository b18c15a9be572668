/*
 * Holds the fields of one calendar alarm, filled by setters or by parse from a ParserInput node,
 * and renders them as a VALARM block in toIcalString. The action is an int from 0 to 3: parse maps
 * AUDIO, DISPLAY and EMAIL to 1, 2 and 3, anything else to 0, and action 0 renders as an empty
 * string. reset sets every string to "" and both ints to 0. copyOf returns that state for a
 * non-alarm argument, and isEqual compares against it for null.
 */
package DalriNex;

@SuppressWarnings("omitsync")


public class VAlarm implements Cloneable
{
	private String attach;
	private String formatType;
	private String duration;
	private String description;
	private String attendee;
	private String summary;
	private String trigger;
	/**
	 * 0 means no alarm; toIcalString then returns "".
	 */
	private int action = 0;
	private int repeatCount = 0;
	
	public VAlarm()
	{
		// Strings start empty rather than null, as toIcalString calls length on them.
		reset();
	}	
	
	public VAlarm(String trigger,int action)
	{
		// setAction rejects values outside 0..3 with code 222, so this constructor throws for
		// them; ExtensionException is unchecked here.
		reset();
		this.setTrigger(trigger);
		this.setAction(action);
	}		
	
	public void reset()
	{
		attach = "";
		formatType = "";
		duration = "";
		description = "";
		attendee = "";
		summary = "";
		trigger = "";
		action = 0;
		repeatCount = 0;
	}
	
	public void setAction(int action) throws ExtensionException
	{
		// Only 0..3 are accepted; 4 throws code 222 and leaves the previous action in place.
		if (action >= 0 && action < 4)
		{
			this.action = action;
		}
		else
		{
			throw new ExtensionException( 222,"Invalid value for AlarmAction." );
		}
	}
	
	public void setAttach(String attach) throws ExtensionException
	{
		this.attach = attach;
	}
	public void setFormatType(String formatType) throws ExtensionException
	{
		this.formatType = formatType;
	}
	public void setDuration(String duration) throws ExtensionException
	{
		this.duration = duration;
	}
	public void setDescription(String description) throws ExtensionException
	{
		this.description = description;
	}
	public void setAttendee(String attendee) throws ExtensionException
	{
		this.attendee = attendee;
	}
	public void setSummary(String summary) throws ExtensionException
	{
		this.summary = summary;
	}
	public void setTrigger(String trigger) throws ExtensionException
	{
		this.trigger = trigger;
	}
	public void setRepeatCount(int repeatCount) throws ExtensionException
	{
		this.repeatCount = repeatCount;
	}

	public int getAction()
	{
		return action;
	}
	public String getAttach()
	{
		return attach;
	}
	public String getFormatType()
	{
		return formatType;
	}	
	public String getDuration()
	{
		return duration;
	}
	public String getDescription()
	{
		return description;
	}
	public String getAttendee()
	{
		return attendee;
	}
	public String getSummary()
	{
		return summary;
	}
	public String getTrigger()
	{
		return trigger;
	}
	public int getRepeatCount()
	{
		return repeatCount;
	}
	
	public void parse(ParserInput ar,String node) throws ExtensionException
	{
		String action,attachNode;
		PropertyParserHelper iph = new PropertyParserHelper();
		
		// The action text is read first but applied only after the other fields, once mapped to
		// its number.
		action = iph.readProperty( ar,node,"/ACTION" );
		setDuration(iph.readProperty( ar,node,"/DURATION" ));
		setDescription(iph.readProperty( ar,node,"/DESCRIPTION" ));
		setAttendee(iph.readProperty( ar,node,"/ATTENDEE" ));
		setSummary(iph.readProperty( ar,node,"/SUMMARY" ));
		setTrigger(iph.readProperty( ar,node,"/TRIGGER" ));
		setAttach(iph.readProperty( ar,node,"/ATTACH" ));
		setRepeatCount(iph.toInt( iph.readProperty( ar,node,"/REPEAT" )));
		
		if (action.equals( "AUDIO" ))
		{
			this.setAction(1);
		}
		else if (action.equals( "DISPLAY" ))
		{
			this.setAction(2);
		}
		else if (action.equals( "EMAIL" ))
		{
			this.setAction(3);
		}
		else
		{
			this.setAction(0);			
		}
		
		attachNode = node+"/ATTACH";
		// FMTTYPE is an attribute of the ATTACH node. If selecting it or reading it throws, the
		// error is ignored and formatType keeps its earlier value, since parse never calls reset.
		// The input's current node is left at ATTACH.
		try
		{
			ar.setCurrentNode( attachNode );
			this.setFormatType(ar.getAttribute( "FMTTYPE" ));
		}
		catch (ExtensionException ex)
		{
		}	
	}
	
	public String toIcalString()
	{
		ContentBuilder cb = new ContentBuilder();
		String fmtTypeParam,ret;

		// Action 0 yields no output rather than an error.
		if (this.getAction() == 0)
		{
			return "";
		}
		
		if (trigger.length() == 0)
		{
			throw new ExtensionException( 702,"A Trigger is required for each alarm." );
		}
		// Duration and repeat must be set together: a duration with repeat 0, or repeat 2 with no
		// duration, throws code 703.
		if (duration.length() > 0 && repeatCount == 0)
		{
			throw new ExtensionException( 703,"Alarm Duration and Repeat must both have a value, or both be 0." );
		}
		if (duration.length() == 0 && repeatCount > 0)
		{
			throw new ExtensionException( 703,"Alarm Duration and Repeat must both have a value, or both be 0." );
		}
		
		fmtTypeParam="";
		if (this.getFormatType().length() > 0)
		{
			// The trimmed format type becomes an FMTTYPE parameter on ATTACH, which only the audio
			// and email actions write.
			fmtTypeParam = "FMTTYPE="+this.getFormatType().trim();
		}
		
        // Common properties come first, then those of the chosen action, then END.
        ContentWriter.writeProperty( cb,"BEGIN","VALARM" );
        ContentWriter.writeProperty( cb,"TRIGGER",this.getTrigger() );
        ContentWriter.writeProperty( cb,"DURATION",this.getDuration() );
        ContentWriter.writeIntProperty( cb,"REPEAT",this.getRepeatCount() );
		switch (this.getAction())
		{
			case 1:
		        ContentWriter.writeProperty( cb,"ACTION","AUDIO" );
		        ContentWriter.writePropertyWithParams( cb,"ATTACH",this.getAttach(),fmtTypeParam);
			break;

			case 2:
		        ContentWriter.writeProperty( cb,"ACTION","DISPLAY" );
		        ContentWriter.writeProperty( cb,"DESCRIPTION", this.getDescription());
			break;		
			
			case 3:
		        ContentWriter.writeProperty( cb,"ACTION","EMAIL" );
		        ContentWriter.writeProperty( cb,"SUMMARY",this.getSummary() );
		        ContentWriter.writeProperty( cb,"DESCRIPTION",this.getDescription() );
		        ContentWriter.writeProperty( cb,"ATTENDEE",this.getAttendee() );
		        ContentWriter.writePropertyWithParams( cb,"ATTACH",this.getAttach(),fmtTypeParam);
			break;			
			
			default:
				throw new ExtensionException( 222,"Invalid action encountered when building an alarm." );
		}
        ContentWriter.writeProperty( cb,"END","VALARM" );
        ret = cb.build();
        return ret;
	}	
	
	
	@Override
	public Object clone() throws CloneNotSupportedException { 
		// Object.clone copies each field, so the copy shares the same String objects, which cannot
		// change.
		return super.clone(); 
	}
	
	public static VAlarm copyOf(Object x) {
		if(x == null)
			return null;
		
		// A non-null argument that is not a VAlarm yields a freshly reset alarm rather than an
		// error.
		VAlarm retval = new VAlarm();
		if(x instanceof VAlarm) {
			VAlarm dog = ((VAlarm)x);
			retval.attach = dog.attach;
			retval.formatType = dog.formatType;
			retval.duration = dog.duration;
			retval.description = dog.description;
			retval.attendee = dog.attendee;
			retval.summary = dog.summary;
			retval.trigger = dog.trigger;
			retval.action = dog.action;
			retval.repeatCount = dog.repeatCount;
		}
		return retval;
	}	
	
    public static boolean isEqual(Object a, Object b){

    	VAlarm valA, valB;
    
    	// null counts as a reset alarm, so isEqual(null, new VAlarm()) is true; a non-null
    	// argument that is not a VAlarm fails the cast.
    	if(a == null)
    		valA = new VAlarm();
    	else
    		valA = (VAlarm)a;

    	if(b == null)
    		valB = new VAlarm();
    	else
    		valB = (VAlarm)b;
    							

        // Every field must match, with strings compared by content.
        return (
        valA.attach.equals(valB.attach) &&
        valA.formatType.equals(valB.formatType) &&
        valA.duration.equals(valB.duration) &&
        valA.description.equals(valB.description) &&
        valA.attendee.equals(valB.attendee) &&
        valA.summary.equals(valB.summary) &&
        valA.trigger.equals(valB.trigger) &&
        (valA.action == valB.action) &&
        (valA.repeatCount == valB.repeatCount)
        
        
        );
    
    }	
}
