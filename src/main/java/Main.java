/*
 * Converts an XML or XHTML document, given as the first argument, into HTML written to the file
 * named by the second argument, using a SAX handler that copies elements and text as they stream
 * past. Inside div elements the handler wraps loose content in p elements: a paragraph is opened
 * after each div start tag and after each p, ul or ol closes in the div. The paragraph is closed
 * before each block or media child starts. Two parallel stacks track the open elements and their
 * attribute strings. Two more stacks hold elements that were closed around a media element so they
 * can be reopened after it.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Main {

	public static void main(String[] args) {
	 
		try {
		 
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities and an external DTD are not loaded, so the input cannot pull in local files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();

			// The arguments are the input path, the output path and a flag compared to "true";
			// FileWriter truncates any existing output.
			File file = new File(args[1]);
			file.createNewFile();
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), StandardCharsets.UTF_8);
			BufferedWriter bw = new BufferedWriter(fw);

			String isFirstTime = args[2];

			DefaultHandler handler = new DefaultHandler() {
				
				// Counts the open div elements; media elements are only moved out of their
				// enclosing elements while this is nonzero.
				int hasMetDiv = 0;  
				// This stack and attributeStack are pushed and popped together, so equal depths
				// describe the same open element.
				Stack elementStack = new Stack();
				Stack attributeStack = new Stack();
				// These hold elements closed before a media element, with the element that was
				// nearest the media element on top.
				Stack elementTmpStack = new Stack();
				Stack attributeTmpStack = new Stack();
				
			    public void startDocument() {	    
			    	try {			    
			    		bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html>");			    		
			    	}
			    	catch(IOException e) {
			    		e.printStackTrace();
			    	}			    			    				    
			    }
			    
			    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			    	   			    	
			    	try {  
			    		String tagsAttributes = new String();

			    		if(qName == "html") {

			    			// With the flag set to "true" the root is written bare and its
			    			// attributes are dropped.
			    			if("true".equals(isFirstTime))
			    				bw.write("<html>");
			    			else {
			    				bw.write("<" + qName);
			    				for(int i = 0; i < attributes.getLength(); i++)
			    					bw.write(" " + attributes.getQName(i) + "=\"" +  escape(attributes.getValue(i)).replace("\"", "&quot;") + "\"");
			    				bw.write(">");
			    			}
			    		}	    			    			
			    		else {
			    			
			    			// A block or media element directly in a div first closes the
			    			// paragraph that the div opened.
			    			if (elementStack.peek() == "div" && (qName == "p"|| qName == "ul"|| qName == "ol"|| qName == "img"|| qName == "audio"|| qName == "video"|| qName == "table"|| qName == "object"))
			    				bw.write("</p>");
			    			
			    			if(qName == "p" && elementStack.peek() == "p");
			    			else if((qName == "ul" || qName == "ol") && elementStack.peek() == "p")
			    				bw.write("</p>");			    								    			
			    			else if(qName == "div")
			    				hasMetDiv++;
			    			else if ((qName == "img" || qName == "audio" || qName == "table" || qName == "video"|| qName == "object") && hasMetDiv != 0) {
			    				
			    				// close the open elements up to the enclosing div and remember them for reopening
			    				while (elementStack.peek() != "div") {
			    					// Example: for div > p > span receiving img, this writes
			    					// </span></p>, leaving p on top of the temporary stack so
			    					// reopening emits <p><span>.
			    					bw.write("</" + elementStack.peek() + ">");
			    					elementTmpStack.push(elementStack.pop());
			    					attributeTmpStack.push(attributeStack.pop());			    					    			
			    				}
			    			}
			    			
			    			// A p directly inside a p is not written, so its content joins the
			    			// outer paragraph.
			    			if(qName == "p" && elementStack.peek() == "p");
			    			else {	
				    			bw.write("<" + qName);
				    			
				    			for(int i = 0; i < attributes.getLength(); i++)
				    				tagsAttributes = tagsAttributes + " " + attributes.getQName(i) + "=\"" +  escape(attributes.getValue(i)).replace("\"", "&quot;") + "\"";
				    			bw.write(tagsAttributes + ">");
							    				    				
				    			if(qName == "div")
				    				bw.write("<p>");				    			
			    			}			    					    				   	    			    			
			    		}
			    		
			    		// Pushed even when the tag was suppressed, so endElement's pop still
			    		// matches.
			    		elementStack.push(qName);
			    		attributeStack.push(tagsAttributes);
			    	}  	
			    	catch(IOException e) {
			    		e.printStackTrace();
			    	}	    	 
			    }
			 
			    public void endElement(String uri, String localName, String qName) throws SAXException {
				    
			    	try {			    		
			    		// Popped first so the peeks below see the parent element.
			    		elementStack.pop();
			    		attributeStack.pop();
			    		
			    		if(qName == "p" && elementStack.peek() == "p");
			    		else {
					    	// Closes the paragraph that startElement opened after the div's start
					    	// tag.
					    	if(qName == "div")
					    		bw.write("</p>");
					    	bw.write("</" + qName + ">");				    	

					    	
					    	// A paragraph-level element ending in a div is followed by a new
					    	// paragraph for any loose content after it.
					    	if((qName == "p" || qName == "ul" || qName == "ol") && elementStack.peek() == "div")
					    		bw.write("<p>");
					    	
						    // A list ending inside a p reopens the paragraph that its start
						    // closed.
						    if((qName == "ul" || qName == "ol") && elementStack.peek() == "p")
						    	bw.write("<p>");
						    else if(qName == "div") {
				    			hasMetDiv--;
						    }
						    else if ((qName == "img" || qName == "audio" || qName == "table" || qName == "video"|| qName == "object") && hasMetDiv != 0) {
				    			
				    			// a media element straight in the div closed its paragraph: open the next one
				    			if(elementTmpStack.isEmpty())
				    				bw.write("<p>");

				    			// reopen the elements that were closed before this one
				    			while (!elementTmpStack.isEmpty()) {
						    		// Stored attribute strings begin with their own spaces, so
						    		// they are appended directly.
						    		bw.write("<" + elementTmpStack.peek() + attributeTmpStack.peek() + ">");
						    		elementStack.push(elementTmpStack.pop());
				    				attributeStack.push(attributeTmpStack.pop());
						    	}
						    	
				    			elementTmpStack.clear();		    			
						    }
			    		}			    		
			    	}
			    	catch(IOException e) {
			    		e.printStackTrace();
			    	}
				
			    }
	
			    public void characters(char ch [], int start, int length) throws SAXException {

			        try {	    			    	    				    
			    			// The parser delivers decoded text, so markup characters are escaped
			    			// again before writing.
			    			bw.write(escape(new String(ch, start, length)));		    				    
			    	}
					catch(IOException e) {
						e.printStackTrace();
					}

				}
			    			 
			};
		 
			try {
				saxParser.parse(args[0], handler);
			}
			finally {
				// Closing in finally flushes the buffered output even when parsing throws.
				bw.close();
			}
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}

	}

	// the parser hands back decoded text: write its markup characters as references again
	static String escape(String text) {
		// Only ampersand and less-than are escaped; attribute writers handle double quotes
		// themselves.
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}

}
