/*
 * Demonstrates the library in one run. It first prints a word list before and after a filter rule.
 * It then builds a Swing window on the event thread with a linked node graph, a pie chart, a
 * self-filtering list and a log area fed by the logger. Finally it registers and unregisters two
 * entries, whose listener logs each change. invokeAndWait returns only after the window and the
 * log listener exist, so the registry messages logged afterwards reach the text area.
 */
import Solrovex.Filtering.FilteredList;
import Solrovex.Logger.Logger;
import Solrovex.Registry.IRegistryListener;
import Solrovex.Registry.Registry;
import Solrovex.Registry.RegistryEvent;
import Solrovex.Widget.SelfFilteringList;
import Solrovex.Widget.Graph.GraphVisualizer;
import Solrovex.Widget.Graph.Node2D;
import Solrovex.Widget.chart.PieChart;
import Solrovex.Widget.chart.Serie;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Example of the Solrovex library: one window with a graph view (right-click a node for its
 * actions, drag a node to move it), a pie chart, a self-filtering list and the log; the registry
 * and the filtered list print to standard output.
 */
public class SolrovexExample
{
	public static void main(String[] args) throws Exception
	{
		List<String> words = Arrays.asList("apple", "fig", "banana", "kiwi", "cherry");

		FilteredList<String> fl = new FilteredList<String>(words);
		System.out.println("Filtered list before the rule: " + fl.getData());
		// The rule keeps words longer than four letters: apple, banana and cherry.
		fl.addRule(w -> w.length() > 4);
		System.out.println("Filtered list after the rule (length > 4): " + fl.getData());

		Registry<String> registry = new Registry<String>();
		registry.addRegistryListener(new IRegistryListener<String>()
		{
			public void objectRegister(RegistryEvent<String> re)
			{
				Logger.log("registered " + re.getKey() + " = " + re.getObject());
			}
			public void objectUnregister(RegistryEvent<String> re)
			{
				Logger.log("unregistered " + re.getKey() + " = " + re.getObject());
			}
		});

		SwingUtilities.invokeAndWait(() -> {
			JTextArea log_area = new JTextArea(8, 60);
			// Each append is handed to invokeLater, so the text area only changes on the Swing
			// event thread, whatever thread logs.
			Logger.addLogListener(msg -> SwingUtilities.invokeLater(() -> log_area.append(msg + "\n")));

			GraphVisualizer gv = new GraphVisualizer();
			gv.setPreferredSize(new Dimension(450, 350));
			Node2D a = new Node2D("Node A"), b = new Node2D("Node B"), c = new Node2D("Node C");
			a.setLocation(40, 40);
			b.setLocation(300, 60);
			c.setLocation(150, 250);
			gv.add(a);
			gv.add(b);
			gv.add(c);
			gv.addLink(a, b);
			gv.addLink(b, c);
			// Three links make a triangle, so each node is linked to both others.
			gv.addLink(c, a);
			gv.addContextualAction(new AbstractAction("Show siblings")
			{
				public void actionPerformed(ActionEvent e)
				{
					gv.displaySelectedSiblings();
				}
			});
			gv.addContextualAction(new AbstractAction("Show all")
			{
				public void actionPerformed(ActionEvent e)
				{
					gv.displayAllNodes();
				}
			});

			PieChart pie = new PieChart();
			// Values 1, 2 and 3 total 6, so the slices take a sixth, a third and half of the disc.
			pie.addSerie(new Serie<Float>("red", 1f));
			pie.addSerie(new Serie<Float>("green", 2f));
			pie.addSerie(new Serie<Float>("blue", 3f));

			SelfFilteringList<String> sfl = new SelfFilteringList<String>(words);
			// When checked, this filter hides words containing 'a', leaving fig, kiwi and cherry.
			sfl.addFilter("no 'a'", w -> w.indexOf('a') < 0);

			JFrame frame = new JFrame("Solrovex example");
			// main returns after the registry calls, but the open window keeps the program running
			// until it is closed.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(sfl, BorderLayout.WEST);
			frame.add(gv, BorderLayout.CENTER);
			frame.add(pie, BorderLayout.EAST);
			frame.add(new JScrollPane(log_area), BorderLayout.SOUTH);
			frame.pack();
			frame.setVisible(true);
		});

		// These run on the main thread after the window is up; their log messages reach the area
		// through the invokeLater listener.
		registry.register("first", "one");
		registry.register("second", "two");
		registry.unregister("first");
		// The registry is printed through its own string form, with no line break added.
		System.out.print(registry);
	}
}
