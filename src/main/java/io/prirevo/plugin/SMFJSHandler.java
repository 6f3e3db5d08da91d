/*
 * Exposes Java classes to a native JavaScript engine and evaluates scripts in it.
 * createJSInterface queues classes until initialize runs; after that, doCreateJSInterface reflects
 * over each class and calls the native side in a fixed order: create the class, add constructors,
 * add public methods, add public fields, then initialize the class. Types cross the boundary as
 * JNI descriptor strings built by paramToJniParamName. Script results and converted objects come
 * back as long native handles, which evaluate wraps in SMFJSObject.
 */
package io.prirevo.plugin;

import android.view.View;

import java.lang.reflect.Modifier;
import java.util.Vector;

final public class SMFJSHandler {
	
	/**
	 * Registrations requested before initialize, kept in request order and replayed there.
	 */
	static Vector<ClassRefGlobalName> uninitialized = new Vector<ClassRefGlobalName>();
	static boolean isInitialized = false;
	
    static private native long evaluate(String script, long thisObject);

    static SMFJSObject evaluate(String script) throws Exception {
    	// A null literal cannot convert to the native overload's long parameter, so this call goes
    	// to the SMFJSObject overload below and runs with context 0.
    	return evaluate(script, null);
    }

	static SMFJSObject evaluate(String script, SMFJSObject thisObject) throws Exception {
		// 0 stands for no this-object; otherwise the native handle of thisObject is passed.
		long context= 0;
		
		if(thisObject != null) {
			context = thisObject.jsValueRef;	
		}
		
		long jsValueRef= SMFJSHandler.evaluate(script,  context);
		SMFJSObject ret = new SMFJSObject();
		ret.jsValueRef = jsValueRef;

    	return ret;
    }
	
	static private native void createJSClass(String theClass, String simpleName, String globalName, boolean isView, String theSignature, String arrayName);
    static private native long addMethod(String theClass, String methodName, String returnType, boolean isStatic);
    static private native void addMethodParameter(long jmethodID, String stringPos, String parameterType);
    static private native long addField(String theClass, String methodName, String returnType, boolean isStatic);
    static private native void initJSClass(String theClass, boolean isView, String aliasName, String className );
    static private native long javaObjectToJsObj(Object javaObj, String arrayName);


	/**
	 * Builds a JNI type descriptor: one "[" per array level, a single letter for primitives and
	 * void, and "L...;" with slashes for classes. For example, int[][] gives "[[I" and String
	 * gives "Ljava/lang/String;". A null class, such as the superclass of Object or of an
	 * interface, gives "".
	 */
	static String paramToJniParamName(Class paramClass) {
		String ret = "";
		
		if (paramClass == null) {
			ret = "";
		}
		else {
			while( paramClass.isArray()) {
				ret +="[";
				paramClass = paramClass.getComponentType();
			}
			
			String paramName = paramClass.getName();
			if( paramName.equals("boolean") ) {
				ret += "Z";
			}
			else if( paramName.equals("byte") ) {
				ret += "B";
			}
			else if( paramName.equals("char") ) {
				ret += "C";
			}
			else if( paramName.equals("short") ) {
				ret += "S";
			}
			else if( paramName.equals("int") ) {
				ret += "I";
			}
			else if( paramName.equals("long") ) {
				ret += "J";
			}
			else if( paramName.equals("float") ) {
				ret += "F";
			}
			else if( paramName.equals("double") ) {
				ret += "D";
			}
			else if( paramName.equals("void") ) {
				ret += "V";
			}
			else {
				ret += "L" + paramName.replace('.', '/')+ ";";
			}
		}
		
		return ret;
	}

	/**
	 * Takes two "L...;" descriptors, strips the first and last character and loads both classes.
	 * It returns true when y's class can be assigned to x's. One-character (primitive) descriptors
	 * and classes that cannot be loaded both give false.
	 */
	public static boolean isCompatible(String x, String y) {
        boolean result = false;

        String x_dot = x.replaceAll("/", "."), y_dot = y.replaceAll("/", ".");
        if (x_dot.length() > 1 && y_dot.length() > 1) { // check if any of them is primitive
            //extract class names
            String x_extracted = x_dot.substring(1, x_dot.length() - 1);
            String y_extracted = y_dot.substring(1, y_dot.length() - 1);

            Class a, b;
            try {
                a = Class.forName(x_extracted);
                b = Class.forName(y_extracted);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return result;
            }

            result = a.isAssignableFrom(b);
        }

        return result;
    }
	
	static void doCreateJSInterface(Class theClass, String globalName) throws Exception {
		// Get the name
		String className = theClass.getName();
		className = className.replace('.', '/');
		String aliasName = null;
		
		// For a nested class such as "a/b/Outer$Inner", the alias becomes "Outer". Top-level
		// classes keep a null alias.
		if( className.contains("$") ) {
			aliasName = className.substring( className.lastIndexOf('/')+1, className.indexOf('$'));
		}
		
		String superClassName = paramToJniParamName(theClass.getSuperclass());
		
		// The View flag is computed here and again at initJSClass, so both native calls see the
		// same value for the class.
		createJSClass(className, theClass.getSimpleName(), globalName, View.class.isAssignableFrom(theClass), paramToJniParamName(theClass), superClassName);
		
		// Constructors are registered under the JNI name "<init>" with return type "V". Each
		// parameter is added by its zero-based index as a string.
		java.lang.reflect.Constructor constructors[] = theClass.getConstructors();
		for(int i=0;i<constructors.length;i++) {
			java.lang.reflect.Constructor constructor = constructors[i];
        	Class paramTypes[] = constructor.getParameterTypes();
 
        	long jmethodID = addMethod( className, "<init>", "V" ,  Modifier.isStatic(constructor.getModifiers() ));
	        for(int p=0;p<paramTypes.length;p++) {
	        	String paramType = paramToJniParamName(paramTypes[p]);
	        	addMethodParameter(jmethodID, "" + p, paramType);
	        }
        }
		
        // getMethods includes inherited public methods, so superclass methods are registered under
        // this class name too. Only the return descriptor goes in as the signature; parameters
        // follow one by one via addMethodParameter.
        java.lang.reflect.Method methods[] = theClass.getMethods();
        for(int i=0;i<methods.length;i++) {
        	java.lang.reflect.Method method = methods[i];
        	
        	if( Modifier.isPublic(method.getModifiers() )  ) {
        		String methodSignature = "";
            	Class paramTypes[] = method.getParameterTypes();
            	Class type = method.getReturnType();
            	
            	methodSignature += paramToJniParamName(type);
            	
	        	long jmethodID = addMethod( className, method.getName() , methodSignature ,  Modifier.isStatic(method.getModifiers() ));
		        for(int p=0;p<paramTypes.length;p++) {
		        	String paramType = paramToJniParamName(paramTypes[p]);
		        	addMethodParameter(jmethodID, "" + p, paramType);
		        }
        	}
        	
        	
        }
        
       // getFields likewise returns public fields, including inherited ones. Each field is
       // registered with its type descriptor and its static flag.
       java.lang.reflect.Field fields[] = theClass.getFields();
    	   
    	   for(int i=0;i<fields.length;i++) {
    		   java.lang.reflect.Field field = fields[i];
           	
    		   if( Modifier.isPublic(field.getModifiers() )  ) {
	        		String fieldType = "";
	            	Class type = field.getType();
	            	
	            	fieldType += paramToJniParamName(type);
	            	
		        	addField( className, field.getName() , fieldType ,  Modifier.isStatic(field.getModifiers() ));
		        	
	        	}
    	   }
       
       // Runs last, after all members have been added to the class created above.
       initJSClass(className, View.class.isAssignableFrom(theClass), aliasName, theClass.getSimpleName() );

	}

	/**
	 * Before initialize, the class is only queued. The native registration runs later, in
	 * initialize, and any exception it throws is printed there instead of reaching this caller.
	 */
	static void createJSInterface(Class theClass, String globalName) throws Exception {
		if( isInitialized ) {
			doCreateJSInterface( theClass, globalName );
		}
		else {
			uninitialized.add(new ClassRefGlobalName(theClass,  globalName));
		}
	}

	public static void initialize() {
		if( !isInitialized ) {

			// The flag is set before replay so later calls register directly. A failing class is
			// reported and skipped so the rest still register. The queue is not cleared, and repeat
			// calls do nothing.
			isInitialized = true;	
			for( int i=0;i<uninitialized.size();i++ ) {
				ClassRefGlobalName createClassRef = uninitialized.elementAt(i);
				try {
					doCreateJSInterface( createClassRef.getTheClass(), createClassRef.getGlobalName());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * The simple class name goes in as the arrayName argument. A null javaObj throws
	 * NullPointerException at getClass.
	 */
	public static long ObjectToJsObj(Object javaObj) {
		return javaObjectToJsObj( javaObj, javaObj.getClass().getSimpleName());
	}

}
