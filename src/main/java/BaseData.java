/*
 * Wraps one event-database object record, keyed by a type code and a sequence number, and adds
 * cached display naming, a colour and attribute-window handling. The id constructor completes the
 * record through makeValid, which queries the database only while the creation event number is 0.
 * updateNames derives the display name from the object name, the variable name, the display name,
 * or a type-plus-id fallback. bestName caches a coloured label, which updateNames drops and
 * setColor rebuilds. Query methods build a fresh key with getObjectDataPart, and they turn lookup
 * failures into empty results, zero, placeholder attributes or user messages.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Component;

import jclass.util.JCString;

//--------------------------------------------------------------
// A base class for all types of ObjectData to store common attributes
//
public class BaseData extends ObjectData {
    /**
     * Lazily built coloured label; null means it must be rebuilt from color() and name().
     */
    private JCString m_bestName;
    private String m_name;
    /**
     * Values returned by getTypeOfBestName to say which source the name was taken from.
     */
    public static final int NAME_BY_NAME=0;
    public static final int NAME_BY_OBJECT_ID=1;
    public static final int NAME_BY_VAR_NAME=2;
   AttributeWindow m_attributeWindow;

   
    /**
     * Explicit colour; null means color() falls back to the per-type default from ColorDatabase.
     */
    private Color m_color;

   /**
    * Leaves m_name null, so name() returns null until setName runs.
    */
   public BaseData()
     {
        super.m_seqNum=0;
        super.m_type=0;
        m_attributeWindow = null;

        m_color = null;
        m_name = null; 
        m_bestName = null;
     }
    public BaseData(long objectId, byte objectType)   {
        super.m_seqNum = objectId;
        super.m_type = objectType;
	    makeValid();
	    updateNames();
    }

    public boolean makeValid(){
        // A non-zero creation event number marks a record that was already fetched, so the
        // database is queried only until the first success.
        if (super.m_creationEventNum != 0) // This data is already valid.
            return true;
	    ObjectData obj;
	    try {
		    // On a VTException the record stays unfetched and false is returned, so a later call
		    // tries again.
		    obj = ProgramModel.getEventDB().ObjectGetData(getObjectDataPart());
	    }catch (VTException e) {
		    return false;
	    }

	    updateThis(obj);
	    updateNames();
        return true;
    }

    /**
     * Copies the fetched fields but does not refresh the derived names; makeValid calls
     * updateNames right after.
     */
    public void updateThis(ObjectData o){
	    super.m_seqNum  = o.m_seqNum;
	    super.m_type = o.m_type; 
	    super.m_creationEventNum= o.m_creationEventNum;   
	    super.m_displayName = o.m_displayName;
	    super.m_objectName  = o.m_objectName;
	    super.m_variableAddress = o.m_variableAddress;
	    super.m_variableName = o.m_variableName;
    }

    public String toString() {
	    StringBuffer buf = new StringBuffer();
	    buf.append("\nBaseData m_seqNum == "+super.m_seqNum    +" m_type == "+super.m_type);
  	    buf.append("\nm_name == "+m_name+" m_bestName == "+m_bestName);
	    buf.append("\nm_attributeWindow == "+ m_attributeWindow);
	    buf.append("\nm_objectName == "+super.m_objectName + " m_variableName " + super.m_variableName);
   	    buf.append("\nm_creationEventNum == "+super.m_creationEventNum
		    +" m_variableAddress "+super.m_variableAddress);
	    buf.append("otherwise known as: "+ super.toString()+"\n");	
	    return buf.toString();
    }
    
        /**
         * The object name has the highest precedence in updateNames, so a non-empty new name
         * becomes the displayed name at once.
         */
        public void setName(String newName) {
          Debug.out.println("Setname on "+m_name+" to "+newName);
          super.m_objectName=newName;
          updateNames();
          
        }

        public String name() {
          return m_name;
	}
        /**
         * The first call adds the colour, then the name, and caches the result; later calls return
         * the same instance until updateNames or setColor replaces it.
         */
        public JCString bestName() {
	    if (m_bestName != null)
		return m_bestName;
	    
	    m_bestName=new JCString("");	  
            m_bestName.add(color());
	    m_bestName.add(name());
	    return m_bestName;
	}

	public String stringName() {
	    // Builds label markup, e.g. colour (255,0,0) and name "m1" give "[color=255-0-0]m1", with
	    // formatting characters in the name escaped first.
	    int red = color().getRed();
	    int green=color().getGreen();
	    int blue=color().getBlue();
            String s = Util.escapeJCLabelFormating(m_name);
	    return "[color=" + red+"-"+green+"-"+blue+"]" + s;
	}

	
	
	public long id() {
	    return super.m_seqNum;
	}
	
	public String objectType(){
		try {
		return ProgramModel.getEventDB().ObjectGetTypeInfo(getObjectDataPart());
		} catch  (VTException e) {return "";}
	}
	
	/**
	 * Only threads (20) and mutexes (18) have a label; the other known codes return null, and any
	 * other code returns "Unknown".
	 */
	public String objectTypeLabel() {
	    switch(super.m_type) {
	    case 20:  return "Routine: ";   // thread
	    case 18:  return "Type: ";      // mutex
	    case -8:  return null;          // system
	    case 21:  return null;          // key
	    case 22:  return null;          // read/write lock
	    case 19:  return null;          // condition variable
	    }
	    return "Unknown";
	}

	public long creationEventNum() {
	    return super.m_creationEventNum;
	}
	/**
	 * Without a variable name the address is shown in hex, e.g. address 4096 gives "0x1000".
	 */
	public String variableName() {
	    if (super.m_variableName != null && super.m_variableName.length() > 0)
		return super.m_variableName;
	    else
		return "0x" + Long.toString(super.m_variableAddress, 16); 
	}
        public String startRoutine() {
	    return objectType();
	}
		
	public String objectName(){
	    return super.m_objectName;	   
	}
	 
	/**
	 * Returns 0 when the lookup fails, which the last-event display methods treat as no event.
	 */
	public long lastUpdateEventNum() {
		try {
		return ProgramModel.getEventDB().ObjectGetLastEvent(getObjectDataPart());
		} catch  (VTException e) {return 0;}
	}
	    
        public int type() {
	    return super.m_type;
	}

        /**
         * Follows the first two branches of updateNames; a name taken from the display name or the
         * generated fallback reports NAME_BY_OBJECT_ID.
         */
        public int getTypeOfBestName() {
	  if (super.m_objectName != null && super.m_objectName.length() > 0) 
	    return NAME_BY_NAME;
	  else if (super.m_variableName != null && super.m_variableName.length() > 0) 
	    return NAME_BY_VAR_NAME;

	  return NAME_BY_OBJECT_ID;
	}

        public Color color() {
	    if (m_color != null)
		return m_color;
	    else
		return ColorDatabase.getInstance().getDefObjectColor(super.m_type);
	}
	
	public boolean isColored() {
	    if (m_color == null)
		return false;
	    else
		return true;
	}
        /**
         * Takes the first non-empty of object name, variable name and display name; otherwise,
         * e.g., a thread with sequence 7 becomes "Thread_7". The cached label is dropped when the
         * name changes.
         */
        private void updateNames() {
	  String oldName = m_name;
	  
	  if (super.m_objectName != null && super.m_objectName.length() > 0) {
		m_name = super.m_objectName;
        } else if (super.m_variableName != null && super.m_variableName.length() > 0) {
            m_name = super.m_variableName;
        } else if (super.m_displayName != null && super.m_displayName.length() > 0) {
            m_name = super.m_displayName;
        } else { 
            m_name = typeName(true) + "_" + Long.toString(super.m_seqNum);
        }

	  if (oldName != m_name)
	    m_bestName = null;
        }
	
        /**
         * The name text does not depend on colour, so an already-built label is rebuilt here with
         * the new colour instead of being discarded.
         */
        public void setColor(Color c) {
            m_color = c;
            updateNames();
            if (m_bestName != null) {
                m_bestName=new JCString("");	  
                m_bestName.add(color());
                m_bestName.add(name());
            }
        }

        /**
         * BadValueException becomes NoSuchObjectException for the caller, while a
         * NoSuchObjectException from the database is absorbed and answered with placeholder
         * attributes describing a deleted object.
         */
        public Attribute[] getAttributes() throws NoSuchObjectException, OutOfScopeException {
	    try {
		return ProgramModel.getEventDB().ObjectGetAttributes(getObjectDataPart());
	    } catch (BadValueException e) {
		throw new NoSuchObjectException();
	    } catch (NoSuchObjectException e) {
	    	// Symptom of VTLIB Blocking Call...
	    }

	    // Placeholder attributes for an object that has been deleted
	    Attribute[] deletedObjectAttributes = new Attribute[] {
					      new Attribute(typeName(true)+" ID", Long.toString(super.m_seqNum)),
					      new Attribute("Kind", "unavailable"),
					      new Attribute("State",	  "Deleted"),
					      new Attribute("Cancel State",    "Enabled\nDeferred")
							};							
	    return deletedObjectAttributes;
	}
	
        public Attribute[] getStatistics() throws NoSuchObjectException, OutOfScopeException {
	    return ProgramModel.getEventDB().ObjectGetStats(getObjectDataPart());
	}
	
        public Relationship[] getRelations() throws NoSuchObjectException {
	    return ProgramModel.getEventDB().ObjectGetRelations(
			getObjectDataPart(), 255);
	}
	
        public void displayCreationSource(Component parent) {
	    EventAttributes.displayEventSource(super.m_creationEventNum, parent);
	}
	
        public void displayCreationCallStack(Component parent) {
	    // A creation event number of 0 means the record was never fetched, so there is no event to
	    // show.
	    if (super.m_creationEventNum == 0)
		return;
	    try {
		EventData ed;

		ed = ProgramModel.getEventDB().EventGetData(super.m_creationEventNum);

		EventAttributesFactory.getEventAttributes(ed).setVisible(true);
	    }
	    catch (VTException e) {
		MessageHandler.getInstance().handleMessage(parent,
		    new Message(1, "Unable to display the callstack.", false), e);
	    }
	}
	
        public void displayLastEventCallStack(Component parent) {
	    long lastEventNum = lastUpdateEventNum();
	    if (lastEventNum == 0)
		return;
	    // A failure to fetch the event is reported against parent as a message instead of being
	    // thrown.
	    try {
		EventData ed;

		ed = ProgramModel.getEventDB().EventGetData(lastEventNum);

		EventAttributesFactory.getEventAttributes(ed).setVisible(true);
	    }
	    catch (VTException e) {
		MessageHandler.getInstance().handleMessage(parent,
		    new Message(1, "Unable to display the callstack.", false), e);
	    }
    	}

        public void displayLastEventSource(Component parent) {
	    long lastEventNum = lastUpdateEventNum();
	    if (lastEventNum == 0)
		return;
	    EventAttributes.displayEventSource(lastEventNum, parent);
    	}

        public void displayRelationCallStack(long eventNum, Component parent) {
	    if (eventNum == 0)
		return;
	    try {
		EventData ed;

		ed = ProgramModel.getEventDB().EventGetData(eventNum);

		EventAttributesFactory.getEventAttributes(ed).setVisible(true);
	    }
	    catch (VTException e) {
		MessageHandler.getInstance().handleMessage(parent,
		    new Message(1, "Unable to display the callstack.", false), e);
	    }
	}
        public void displayRelationSource(long eventNum, Component parent) {
	    if (eventNum == 0)
		return;
	    EventAttributes.displayEventSource(eventNum, parent);
	}
	AttributeWindow getAttributeWindow()
	  {
	  // Reuses the current window only while it still shows this object. Otherwise a window pinned
	  // to this exact type and id is preferred, then any unpinned window for the type, each
	  // retargeted with newObject. Null is returned when neither exists.
	  if(m_attributeWindow!=null && m_attributeWindow.getObject()==this)
		return m_attributeWindow;
	  AttributeWindow w=ViewHandler.getInstance().getPinnedWindow(super.m_type, super.m_seqNum);
	  if(w!=null) {
		w.newObject(this);
		setAttributeWindow(w);
		 return w;
		}
	  w=ViewHandler.getInstance().getUnpinnedWindow(super.m_type);
	  if(w!=null) {
		w.newObject(this);
		setAttributeWindow(w);
		 }
      return w;
	}

	public void setAttributeWindow(AttributeWindow w)
	{		
		m_attributeWindow = w;
	}
	void removeWindow()
	{
		m_attributeWindow = null;
	}
	AttributeWindow createAttributeWindow()
	{
	  // A window already pinned to this object is returned without being stored in
	  // m_attributeWindow. Otherwise a new window is built for the five listed type codes, and
	  // each cast requires the matching subclass, e.g. type 20 must be a ThreadData.
	  AttributeWindow w=ViewHandler.getInstance().getPinnedWindow(super.m_type, super.m_seqNum);
	  if(w!=null) {
		return w;
		}
	  switch(super.m_type)
	  {
	  case 20:  m_attributeWindow=new ThreadAttributeWindow((ThreadData)this);
						  break;
	  case 18:  m_attributeWindow=new MutexAttributeWindow((MutexData)this);
						  break;
	  case 21:  m_attributeWindow=new KeyAttributeWindow((KeyData)this);
						  break;
	  case 19:  m_attributeWindow=new CVAttributeWindow((CondData)this);
						  break;
	  case 22:  m_attributeWindow=new RWLockAttributeWindow((RWLockData)this);
						  break;  
	  default:  m_attributeWindow=null;
						  break;
	  }
	  return m_attributeWindow;
	}
	
    public ObjectData getObjectDataPart() {
	// A fresh key is built on each call from the type and sequence number only, and every
	// event-database query here passes that key.
	return new ObjectData(super.m_type, super.m_seqNum);
    }
	
        /**
         * variation chooses between "Cond" and "Condition Variable" only; the short form feeds
         * generated names and the deleted-object ID attribute.
         */
        public String typeName(boolean variation) {
	    switch(super.m_type) {
	    case 20:  return "Thread";
	    case 18:  return "Mutex";
	    case -8:  return "System";
	    case 21:  return "Key";
	    case 19:  if (variation)
					        return "Cond";
				         else
					        return "Condition Variable";
	    case 22:  return "Lock";
	    }
	    return "Unknown";
	}
}
