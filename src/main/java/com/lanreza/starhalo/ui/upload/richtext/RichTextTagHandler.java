/*
 * Custom tag handler for Html.fromHtml that takes over the SAX parser inside wlml blocks. At the
 * first opening wlml it saves the parser's ContentHandler as the delegate and installs itself in
 * its place. While in control, it sends registered tags to their RichTagHandler, tracks nested
 * wlml through depth, and forwards all other events to the delegate. When the outermost wlml
 * closes, it puts the delegate back and clears reader, output and delegate, the state these
 * methods share.
 */
package com.lanreza.starhalo.ui.upload.richtext;

import android.text.Editable;
import android.text.Html;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RichTextTagHandler implements Html.TagHandler, ContentHandler {
    /**
     * The marker tag; both handleTag and the SAX callbacks compare against it ignoring case.
     */
    private final String tagName = "wlml";
    private int depth = 0;
    private XMLReader reader;
    private Editable output;
    /**
     * The parser's original handler. It is set at the outermost wlml opening and cleared when that
     * block closes.
     */
    private volatile ContentHandler delegate;

    /**
     * Keys are matched case-sensitively, unlike wlml itself. Register handlers before parsing
     * starts.
     */
    private final Map<String, RichTagHandler> tagHandlers = new ArrayMap<>();

    public void registerTagHandler(String tag, RichTagHandler handler){
        tagHandlers.put(tag, handler);
    }


    /**
     * Called by Html for tags it does not know, and by startElement/endElement for wlml once this
     * object is the content handler.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(opening)
            startWlml(tag,output,xmlReader);
        else
            endWlml(tag,output,xmlReader);
    }

    private void startWlml(String tag, Editable output, XMLReader xmlReader){
        if(tag.equalsIgnoreCase(tagName)){
            // Only the outermost opening swaps handlers. For example, with wlml nested in wlml,
            // depth goes 1, 2, 1, 0, and only the return to 0 restores the delegate.
            if(delegate == null){
                delegate = xmlReader.getContentHandler();
                reader = xmlReader;
                xmlReader.setContentHandler(this);
                this.output = output;
            }
            depth ++;
        }
    }

    private void endWlml(String tag, Editable output, XMLReader xmlReader){
        if(tag.equalsIgnoreCase(tagName)){
            depth --;
            // Back at depth 0 the parser returns to Html's own handler, and the saved references
            // are released.
            if(depth == 0){
                reader.setContentHandler(delegate);
                reader = null;
                this.output = null;
                delegate = null;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Nested wlml goes through handleTag to update depth. Registered tags write into the same
        // output Html is building, and everything else goes to the delegate, so standard tags
        // render as usual.
        if(localName.equalsIgnoreCase(tagName)){
            handleTag(true, localName, output, reader);
        } else if(hasTagHandler(localName)){
            tagHandlers.get(localName).onStart(output, attributes);
        } else {
            delegate.startElement(uri, localName, qName, attributes);
        }
    }

    /**
     * True only when the tag is registered with a non-null handler.
     */
    private boolean hasTagHandler(String localName){
        if(!tagHandlers.containsKey(localName))
            return false;
        return tagHandlers.get(localName) != null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(localName.equalsIgnoreCase(tagName)) {
            handleTag(false, localName, output, reader);
        }  else if(hasTagHandler(localName)){
            tagHandlers.get(localName).onEnd(output);
        }else {
            delegate.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text goes to the delegate, so Html still appends it to the output between the custom
        // tags' start and end.
        delegate.characters(ch, start, length);
    }

    /**
     * This and the remaining ContentHandler callbacks are forwarded unchanged, so parsing outside
     * the custom tags behaves as if this handler were absent.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        delegate.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        delegate.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        delegate.skippedEntity(name);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        delegate.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }
}
