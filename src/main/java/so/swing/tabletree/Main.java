/*
 * Demo entry point that builds a four-column table tree, shows it in a window, then fills it in
 * the background. The model starts with one main node holding one child. It is shown through a
 * KTableTree in a scroll pane, then receives 100 more main nodes of 10 children each through
 * addPackNodes, which returns at once while a separate thread adds them; nothing here waits for
 * that thread.
 */
package so.swing.tabletree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class Main
{
    private JFrame frame;
    
    public Main()
    {        
        frame = createFrame();
        
        // The returned model is later cast both to TableTreeSorterModel and to
        // DefaultTableTreeModel, so createModel has to keep returning an object that is both.
        TableTreeModel tModel = createModel();
        
        KTableTree tableTree = new KTableTree(tModel);
        
        ((TableTreeSorterModel)tModel).addMouseListenerToHeaderInTable(tableTree);
        
        JScrollPane sp = new JScrollPane(tableTree);

        frame.getContentPane().add(sp);
        
        frame.pack();
        frame.show();

        // A LinkedHashMap keeps the main nodes in insertion order, and each key is a fresh array
        // hashed by identity, so entries never collide even when their strings match.
        Map datas = new LinkedHashMap();
        for(int i = 0; i < 100; i++)
        {
            Object[] mainValues = new Object[4];
            mainValues[0] = getRandom();
            mainValues[1] = getRandom();
            mainValues[2] = getRandom();
            mainValues[3] = getRandom();

            List childs = new LinkedList();
            for(int y = 0; y < 10; y++)
            {
                Object[] childValues = new Object[4];
                childValues[0] = getRandom();
                childValues[1] = getRandom();
                childValues[2] = getRandom();
                childValues[3] = getRandom();

                childs.add(childValues);
            }

            datas.put(mainValues, childs);
        }

        ((DefaultTableTreeModel)tModel).addPackNodes(datas);
    }
    
    private TableTreeModel createModel()
    {
        TableTreeData data = new TableTreeData();

        String[] columnNames = {"First", "Second", "Third", "Fourth"};

        for(int i = 0; i < 1; i++)
        {
            Object[] mainValues = new Object[4];
            mainValues[0] = getRandom();
            mainValues[1] = getRandom();
            mainValues[2] = getRandom();
            mainValues[3] = getRandom();

            Node node = data.addMainNode(mainValues);
            for(int y = 0; y < 1; y++)
            {
                Object[] childValues = new Object[4];
                childValues[0] = getRandom();
                childValues[1] = getRandom();
                childValues[2] = getRandom();
                childValues[3] = getRandom();
                data.addChildNode(node, childValues);
            }
        }

        Class[] classes = new Class[]{String.class, String.class, String.class, String.class};
        boolean[] edit = new boolean[]{true, true, true, true};

        return new TableTreeSorterModel(data, columnNames, classes, edit);
    }
    
    private Random random = new Random();
    
    protected Object getRandom()
    {                                
          // Codes 97 to 122 are the lowercase letters a to z. iEnd is one past z because nextInt
          // excludes its bound, which gives iGap 26, so every call returns a ten-letter lowercase
          // string.
          int iStart = 97;
          int iEnd = 122 + 1;
          
          int iGap = iEnd - iStart;
          
          StringBuffer buf = new StringBuffer();

          for(int iLength = 10; iLength > 0; iLength--)
          {
        	  random.nextInt(iGap);
        	  char ch = (char)(iStart + random.nextInt(iGap));
        	  buf.append(ch);
          }
                    
          return buf.toString();          
    }
    
    protected JFrame createFrame()
    {
        JFrame retFrame = new JFrame("KTableTree component");
        retFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                // System.exit also ends the background adder thread if it is still running.
                frame.dispose();
                System.exit(0);
            }
        });

        return retFrame;
    }
    
    
    public static void main(String[] args)
    {            
        new Main();        
    }
}
