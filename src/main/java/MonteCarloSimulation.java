import CSVToExcel.CSVToExcelConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Utility that downloads the  stock data,converts it to excel file and  calculates the VAR(Value at Risk) return using
 * Monte Carlo simulation 
 * 1.downloads the stock prices from the web where tickerSymbol be the valid ticker symbol.
 * 2.Converts the CSV file downloaded to an XLS file.
 * 3.Calculates the returns and log returns of the closing prices.
 * 4.Generates 5000 uniformly distributed random numbers between -1 and 1, grouped into sets of 500.
 * 5.Multiplies each set with one log return and sums it up.
 * 6.Maps each sum to a profit/loss of the latest stock value.
 * 7.Output is written to a new sheet of the final Excel file with confidence levels in steps of 10 percent.
 *  
 * Usage : java MonteCarloSimulation <tickerSymbol> <DestinationDirectory>  
 * 
 * tickerSymbol - the valid ticker symbol
 * DestinationDirectory - the directory where the user wants all the files to be placed
 */
public class MonteCarloSimulation {
	/**
	 * Shared by all instances; the per-row return calculation logs every parsed close price at
	 * debug level.
	 */
	static  Logger log = Logger.getLogger(MonteCarloSimulation.class.getName());
	/**
	 * Static and set only by main; calculateVARReturns uses it in the output workbook name, so a
	 * direct call without main gives a name with an empty ticker part.
	 */
	static String tickerSymbol="";
	/**
	 * Log returns in sheet row order; set k of the simulation is paired with the k-th entry here,
	 * so this must be filled before createMatrixRandomReturns runs.
	 */
	ArrayList arrStockReturns = new ArrayList();
	/**
	 * Taken from the close of sheet row 1 and used as the base that each simulated return is
	 * applied to.
	 */
	private double latestStockValue =0.0;
	/**
	 * @param args command line arguments
	 * args[0] - tickerSymbol   e.g: GE 
	 * args[1] - DestinationDirectory 
	 */
	public static void main(String[]  args) {
		MonteCarloSimulation monteCarlo = new MonteCarloSimulation();
		String destDir="";
		// The length check below 2 already covers the empty case.
		if (args.length == 0  || args.length <2  ) {
			System.out.println("The ticker symbol  and destination directory hasn't been specified.Usage : java MonteCarloSimulation <tickerSymbol>   <DestinationDirectory>" );			
			return;
		}else{
			tickerSymbol=args[0];
			destDir = args[1];
			String fileTemp=  monteCarlo.getFileFromURL(tickerSymbol,destDir);
			// getFileFromURL returns the path even when the download fails, so only the file's
			// existence shows success.
			if(fileTemp != null && new File(fileTemp).exists()){
				try{
					fileTemp=fileTemp.trim();
					CSVToExcelConverter csv = new CSVToExcelConverter();
					String outputXLSFile= destDir+"/MonteCarlo_OutputFile_"+tickerSymbol+".xls";
					csv.convertCSVTOXLS(fileTemp, outputXLSFile);
					monteCarlo.calculateVARReturns(outputXLSFile);
				}catch (Exception e) {
					System.out.println("Error occured in processing "+e.getMessage() );
					
				}
			}else{
				System.out.println("The file could not be downloaded or directory doesn't exist." );
			}
		}
	}

	/**
	 * This methods takes the Ticker as a input and downloads the stock prices from the web 
	 * into a CSV file in the destination directory.
	 * 
	 * @param  tickerSymbol  the valid ticker symbol
	 * @param destinationDir the directory where the user wants all the files to be placed
	 * @return the path of the local CSV file
	 */
	public String getFileFromURL(String tickerSymbol,String destinationDir){
		BufferedReader in = null;
		BufferedWriter out = null;
		boolean downloaded = false;
		String localFileName = destinationDir+"/MonteCarlo_OutputFile_"+tickerSymbol+".csv";
		try {
			String weburl = "http://ichart.finance.yahoo.com/table.csv?s="+tickerSymbol+"&d=6&e=8&f=2013&g=d&a=8&b=7&c=2007&ignore=.csv";
			File file = new File(localFileName);
			// Deleting first means that if the download fails before the writer opens, no earlier
			// file remains to pass the existence check in main.
			if(file.exists()){
				file.delete();
				log.debug("Deleted File "+localFileName+" as it exists.");	
			}
			URL url = new URL(weburl);
			in = new BufferedReader(new InputStreamReader(url.openStream()));			
			out= new BufferedWriter(new FileWriter(localFileName));
			int numbytes = -1;
			char[] cbuf= new char[255];
			// Only the numbytes chars actually read are written, so a short final read adds no
			// stale buffer content.
			while((numbytes = in.read(cbuf))!= -1){
				out.write(cbuf, 0, numbytes);
			}
			System.out.println("Downloaded Successfully. File --"+localFileName);
			downloaded = true;
		} catch (Exception e) {
			System.out.println("Error in Getting the Spreadsheet "+e.getMessage());
		}finally{
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				System.out.println("Error in Closing Stream "+e.getMessage());
			}
		}
		// A download that failed partway leaves no partial file to pass the existence check in main.
		if(!downloaded){
			new File(localFileName).delete();
		}
		// Returned whether or not the download succeeded.
		return localFileName;
	}

	/**
	 * This methods multiplies every random number of a set with the log return of the matching 
	 * stock price pair, sums up each set and converts the sum into a profit/loss of the latest stock value:
	 *  latestStockValue - latestStockValue * exp(sum)
	 *  
	 * @param treeRandomNumbers Map of Arraylists with the key as column no. and arraylist holdin the values in a column
	 * @return the profit/loss values sorted in descending order
	 */	
	public ArrayList createMatrixRandomReturns(TreeMap treeRandomNumbers) {
		// TreeMap keys come back in ascending order, so set 1 meets the first log return, set 2
		// the second, and so on.
		Set keys = treeRandomNumbers.keySet();
		TreeMap multipliedValues = new TreeMap ();
		Iterator iter = keys.iterator() ;
		int stocksreturnsCounter=0;
		while (iter.hasNext() ) {
			try{
				Object key = iter.next();
				ArrayList arr =(ArrayList) treeRandomNumbers.get(key);
				ArrayList arrMultipledValues = new ArrayList();
				for(int i=0;i< arr.size();i++){
					double randomNumber =(Double) arr.get(i);
					// One log return per set: every random number in the set is scaled by the same
					// value.
					double yahooReturn =(Double) arrStockReturns.get(stocksreturnsCounter);
					arrMultipledValues.add(randomNumber*yahooReturn);
				}
				multipliedValues.put(key, arrMultipledValues);
				stocksreturnsCounter++;
			}catch (Exception e) {
				log.debug("Error occured in creatingMatrixRandom" + e.getLocalizedMessage());
			}			
		}
		ArrayList<Double> totalArr= new ArrayList();
		keys = multipliedValues.keySet();
		iter = keys.iterator() ;
		while (iter.hasNext() ) {
			Object key = iter.next();
			double total=0.0;
			ArrayList arr =(ArrayList) multipliedValues.get(key);
			for(int i=0;i< arr.size();i++){
				double finalValue = (Double)arr.get(i);
				total=total+finalValue;
			}
			totalArr.add(total);
		}
		
		ArrayList profitLoss =new ArrayList();
		for(int i=0;i< totalArr.size();i++){
			// Positive means a loss, negative a gain: with a base of 100 and a sum of -0.1, 100 -
			// 100*e^-0.1 = 9.52; with a sum of 0.05 the result is -5.13.
			double val = (latestStockValue) - (latestStockValue *(Math.exp(totalArr.get(i) )));
			profitLoss.add(val);
		}
		// Descending, so the largest loss comes first and gets the lowest confidence label.
		Comparator cmp = Collections.reverseOrder();
		Collections.sort(profitLoss,cmp);
		return profitLoss;
	}
	
	
	
	/**
	 * takes the excel file which has only main data and 
	 * 1.calculates the return for each price pair using the formula (X(t) - X(t+1))/ X(t+1), 
	 * 2.calculates the log return for each price pair,
	 * 3.runs the Monte Carlo simulation on the log returns and writes the profit/loss values
	 *   with their confidence levels to a new sheet of a dated output workbook.
	 * 
	 * Formulas used to calculate the absolute and log normal returns
		Absolute Return= (Todays price- Yesterday's price)/ Yesterday's price
		Log( pt/ pt-1 ) where pt- Today's price pt-1- Yesterday's Price
	 * 
	 * @param  filename the excel containing the equity stock prices
	 * 
	 */
	public void calculateVARReturns(String filename){
	InputStream inp = null;
	try {
		
		inp = new FileInputStream(filename);
		String parentDir = new File(filename).getParent();
		//Open the downloaded Spreadsheet with Poi
		Workbook wb = WorkbookFactory.create(inp);
		Sheet sheet = wb.getSheetAt(0);
		// The last row index is zero-based; row 0 is the header row.
		int lastRowNum= sheet.getLastRowNum();
		Row currentRow = null;
		Row nextRow =null;
		double value;
		double nextClosePrice;
		log.debug("LastRowNo "+ lastRowNum);
		
		//Create appropriate headers for Returns and Log Returns of Stocks.
		Row label = sheet.getRow(0);
		Cell lcell =  label.createCell(11);
		lcell.setCellValue("JAVA--RETURNS");
		lcell =  label.createCell(12);
		lcell.setCellValue("JAVA-- LOG OF RETURNS");
		
		// Stops before the last row because row i+1 is read as the other price of each pair.
		for(int i=1;i<lastRowNum;i++)
		{
		try{
			currentRow = sheet.getRow(i);
			// The close in column 4 is read as text; a non-numeric value makes BigDecimal throw,
			// and that row is logged and skipped.
			String closeText =	currentRow.getCell(4).getStringCellValue();
			BigDecimal closeDecimal= new BigDecimal(closeText);
			double closePrice = closeDecimal.doubleValue();
			log.debug("TESTING CONVERSION -- "+ closeText +"--"+closePrice);
			
			
			
			//Going through the stock prices and populating Columns "Returns",Log Returns.
			if(i==1){
				//The close column at index 4 is used.
				//Save the first close value as the starting value of the simulation.
				latestStockValue=closePrice;
			}
			nextRow = sheet.getRow(i+1);
			closeText =	nextRow.getCell(4).getStringCellValue();
			closeDecimal= new BigDecimal(closeText);
			nextClosePrice = closeDecimal.doubleValue();
			log.debug("TESTING CONVERSION -- "+ closeText +"--"+nextClosePrice);

			// Skips zero prices to avoid a division by zero and log(0); the skipped pair adds no
			// log return, so later sets pair with a shifted index.
			if(closePrice!=0.0 && nextClosePrice !=0.0){
				// Example: closes 105 and 100 give (105-100)/100 = 0.05, and log(105/100) =
				// 0.0488.
				value = (closePrice - nextClosePrice)/nextClosePrice;
				Cell newCell= currentRow.createCell(11);
				newCell.setCellType(Cell.CELL_TYPE_NUMERIC );
				
				newCell.setCellValue(value);
				newCell= currentRow.createCell(12);
				newCell.setCellType(Cell.CELL_TYPE_NUMERIC );
				//Calculate and set the log  of returns =Log( pt/ pt-1 )  
				//where pt- Today's Stock Price
				//pt-1-Yesterday's Stock Price
				double  logReturn =Math.log(closePrice /nextClosePrice);
				arrStockReturns.add(logReturn);
				newCell.setCellValue(logReturn);
			}
		}catch (Exception e) {
			log.error(currentRow + " Row --Error in Calculating Stock Return" + e.getMessage());
		}
		}
		FileOutputStream fileOut = null;
		// Generate the random sets and apply them to the log returns of the stock.
		TreeMap values = generateRandomsNos();
		ArrayList returns = createMatrixRandomReturns(values);
		Row myRow=null;
		Cell myCell=null;
		int rowNum=3;
		// Labels are positional: the n-th sorted value gets n*10%, which reaches 100% for 10
		// values.
		int confidenceLevel=10;
		CellStyle cellStyle = wb.createCellStyle();
		cellStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		// A fill colour only shows once a fill pattern is set.
		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		Sheet sheetData = wb.createSheet("MonteCarlo Var");
		myRow=sheetData.createRow(rowNum);
		myCell = myRow.createCell(1);
		myCell.setCellStyle(cellStyle);
		myCell.setCellValue("Confidence Level");
		myCell = myRow.createCell(2);
		myCell.setCellStyle(cellStyle);
		myCell.setCellValue("Profit/Loss");
		rowNum++;
		for( int i =0 ;i <returns.size(); i++ )
		{
			myRow=sheetData.createRow(rowNum);
			myCell = myRow.createCell(1);
			myCell.setCellValue(confidenceLevel+"%");
			myCell = myRow.createCell(2);
			myCell.setCellType(Cell.CELL_TYPE_NUMERIC );
			myCell.setCellValue((Double) returns.get(i));
			log.debug(returns.get(i));
			confidenceLevel=confidenceLevel+10;
			rowNum++;
		}
		//write to the output file 
		try{
			DateFormat df = new SimpleDateFormat("MM_dd_yyyy"); 
			// One file per ticker per day; a rerun on the same day replaces it.
			String outFile= parentDir+File.separator+"Workbook_"+tickerSymbol+"_" +df.format(new Date())+".xls";
			File temp = new File(outFile);
			if(temp.exists()){
				temp.delete();
				log.debug("Deleted File --"+outFile+" as it existed.");
			}
			fileOut = new FileOutputStream(outFile);
			wb.write(fileOut);
			fileOut.close();
			System.out.println("Created Final Output File -- "+outFile);
		}catch (Exception e) {
			log.debug("2 Error in writing to the file" + e.getMessage());	
			e.printStackTrace();
		}finally{
			if(fileOut != null) fileOut.close();
		}
	
	} catch (Exception e) {
		e.printStackTrace();
	}finally{
		try {
			if(inp != null) inp.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
	/**
	 * This methods generates 5000 uniformly distributed random numbers between -1 and +1
	 * and groups them into sets of 500, keyed by set number starting at 1.
	 */
	public TreeMap generateRandomsNos(){
		TreeMap hashValues = new TreeMap() ;
		int colCounter =0 ;
		int nCounter=0;
		ArrayList<Double> arr = new ArrayList();
		for(int i=0;i<5000;i++){
			double value;
			int max=1;
			int min=-1; 
			// Math.random is in [0,1), so the value lies in [-1,1).
			value = Math.random() * (max-min) +min;
			// The 500th value completes a set; 5000 values give exactly 10 sets keyed 1 to 10,
			// with no partial set left over.
			if(++nCounter < 500){
				arr.add(value);
			}else if(nCounter >= 500){
				nCounter=0;
				arr.add(value);
				colCounter++;
				hashValues.put(colCounter, arr);
				arr = new ArrayList();
			}
		}
		log.debug("DATA -->"+hashValues.keySet().size());
	return hashValues;
	}
	
	
	
}
