package CSVToExcel;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Converts the downloaded CSV file of stock prices to an XLS workbook.
 */
public class CSVToExcelConverter {

	/**
	 * This methods reads the CSV file and writes an XLS workbook whose first sheet holds
	 * line n of the CSV as row n, each comma-separated value as a text cell in the same column.
	 * 
	 * @param csvFile the CSV file to read
	 * @param xlsFile the XLS file to write
	 * @throws IOException if the CSV can't be read or the XLS can't be written
	 */
	public void convertCSVTOXLS(String csvFile, String xlsFile) throws IOException {
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		BufferedReader in = new BufferedReader(new FileReader(csvFile));
		try {
			String line;
			int rowNum = 0;
			while ((line = in.readLine()) != null) {
				Row row = sheet.createRow(rowNum++);
				String[] values = line.split(",");
				for (int i = 0; i < values.length; i++) {
					// Text cells: the close is read back with getStringCellValue.
					row.createCell(i).setCellValue(values[i]);
				}
			}
		} finally {
			in.close();
		}
		FileOutputStream out = new FileOutputStream(xlsFile);
		try {
			wb.write(out);
		} finally {
			out.close();
		}
	}
}
