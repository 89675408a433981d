/**
 * Runs just the CSV download for ticker GAS into C:\Temp, skipping conversion and simulation.
 */
public class Test {
public static void main(String[] args) {
	MonteCarloSimulation monte = new MonteCarloSimulation();
	monte.getFileFromURL("GAS", "C:\\Temp");
}
}
