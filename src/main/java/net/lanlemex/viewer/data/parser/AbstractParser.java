package net.lanlemex.viewer.data.parser;

import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import net.lanlemex.viewer.utils.Log;

import org.xml.sax.SAXException;

/**
 * Основен (common) парсер.
 * 
 * @param <T> структура от данни, в която се парсират данните.
 */
public abstract class AbstractParser<T> {
	
	/**
	 * Stays null until a subclass calls setParsedDataContainer, and parse returns whatever is
	 * here, including null.
	 */
	private T parsedData = null;
	private InputStream inputStream = null;

	/**
	 * Конструктор на парсъра.
	 * Извиква се от наследниците при създаването.
	 * 
	 * @param inputStream поток, от който парсъра ще чете.
	 */
	protected AbstractParser(InputStream inputStream) {
		
		this.inputStream = inputStream;
	}

    /**
     * Задава контейнера за парсваните данни.
     *
     * @param parsedData контейнер за парсваните данни.
     */
    protected void setParsedDataContainer(T parsedData) {

        this.parsedData = parsedData;
    }

	/**
	 * Инициализира парсъра.
	 * @param parsedData структура, в която парсъра ще пише парснатите данни.
	 * Тя се предава като параметър (не се използва като класово ниво променлив) с цел да се улесни
	 * използването на парсъра от няколко потока.
	 * 
	 * @return коренния елемент на XML-a, ако има такъв, null иначе.
	 */
	protected abstract RootElement initParser(T parsedData);
	
	/**
	 * Парсване на данните.
	 * 
	 * @return контейнера с парснатите данни.
	 * @throws SAXException
	 * @throws IOException 
	 */
	public T parse() throws IOException, SAXException {

    	// The subclass must register its element listeners here, before Xml.parse runs, or no
    	// callbacks fire.
    	RootElement initResult = initParser(parsedData);
    	
    	if (initResult != null) {

    		// A null stream skips parsing without error, so the caller gets back the container as
    		// it was, possibly empty.
    		if (inputStream != null) {
    			
    			// The input is always read as UTF-8, whatever the XML declaration says.
    			Xml.parse(inputStream, Xml.Encoding.UTF_8, initResult.getContentHandler());
    		}
    	}
    	else {
			// Without a root element nothing is parsed, but the container is still returned
			// instead of an exception being thrown.
			Log.w("Parser not initialized");
    	}
    	return parsedData;
    }
}
