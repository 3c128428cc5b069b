/*
 * Builds the controller that drives a test run, choosing it by the run's mode. Loopback mode gets
 * a LoopController over one engine. Unidirectional and sequential bidirectional get a
 * UnidirectionalController over two engines, and concurrent bidirectional gets a
 * BidirectionalController. Each engine is created by getTestEngine: its management host is
 * resolved first, then a simulated engine or a real one for the configured layer is built. Any
 * path that leaves no controller ends in ResourceInitializationException.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564GlobalParameters;
import jdsu.vts.shared.transferobjects.Y1564Parameters;

public class ControllerFactory {
	
    private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("ControllerFactory");
	
    /**
     * Every real engine is reached on this HTTP port. The port in EngineInfo is never used for
     * this; it only becomes the remote port handed to L3 and L4 engines.
     */
    public static final int ENGINE_PORT = 27080;
	public static final String LOCAL_HOST = "localhost";
	
	/**
	 * The build needs engine A in every mode and engine B in the two-engine modes. Each engine in
	 * a pair is built with the other's EngineInfo as its remote. Throws
	 * ResourceInitializationException if no controller results or if an engine host cannot be
	 * resolved.
	 */
	public static Controller build( Y1564Parameters params ) 
			throws ResourceInitializationException {
		String id = params.getId();  
		Controller controller = null;
		TestEngine testEngineA = null;
		TestEngine testEngineB = null;
		
		if(params.getY1564Parameters().getMode() == null)
			infoLog.info("build(): params mode is null\n");
		else 
			infoLog.info("build(): params mode is " 
				+ params.getY1564Parameters().getMode().getValue() + "\n");
			
		// With a null mode the switch is skipped, so controller stays null and the check below
		// throws.
		if(params.getY1564Parameters().getMode() != null) switch(params.getY1564Parameters().getMode()) {
			case LOOPBACK:
				// A null remote makes an L3 or L4 engine fall back to its own test IP and port as
				// the remote end.
				testEngineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(), params, null);
				controller = new LoopController(testEngineA, id, 
						params.getY1564Parameters().shouldSuppressLoopCommands());
				
			break;
			case UNIDIRECTIONAL:
			// Falls through, so sequential bidirectional is built exactly like unidirectional.
			case SEQUENTIAL_BIDIRECTIONAL:
                if(params.getEngineB() == null) {
                    infoLog.info("not gonna make getEngine B \n");
                } else {
                    // The EngineInfo arguments are crossed: A's remote is B's test IP and port,
                    // and B's remote is A's.
                    testEngineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(),params,
                            params.getEngineB());
                    testEngineB = getTestEngine(EngineTrafficOriginator.ENGINE_B, params.getEngineB(),params,
                            params.getEngineA());
                    controller = new UnidirectionalController(testEngineA, testEngineB, id);
                    infoLog.info("created controller ok \n");
                }
			break;
			case CONCURRENT_BIDIRECTIONAL:
				// Unlike the case above, a missing engine B breaks here without logging, so the
				// only trace is the exception thrown below.
				if(params.getEngineB() == null) {
					break;
				}
				testEngineA = getTestEngine(EngineTrafficOriginator.ENGINE_A, params.getEngineA(),params,
						params.getEngineB());
				testEngineB = getTestEngine(EngineTrafficOriginator.ENGINE_B, params.getEngineB(),params,
						params.getEngineA());
				controller = new BidirectionalController(testEngineA, testEngineB, id);
				break;
		}
		
		// Reached with null for a missing engine B, no mode or a mode without a case.
		if( controller == null ) {
			throw new ResourceInitializationException( params.getId() , "Failed to build test controller with specified parameters");
		}
		
		return controller;
	}
	
	//need to check real or simulated connections between the management engines
	private static TestEngine getTestEngine(EngineTrafficOriginator engineName, EngineInfo engineInfo, 
			Y1564Parameters params, EngineInfo remoteEngineInfo) 
			throws ResourceInitializationException {
		
		InetAddress engineMgmtAddr;
		
    	// Resolution runs before the simulated check, so an unresolvable or null address fails the
    	// build even in simulated mode. A null engineInfo or address surfaces as
    	// ResourceInitializationException through the NullPointerException branch.
    	try {
    		engineMgmtAddr = InetAddress.getByName(engineInfo.getAddress());
		} catch (UnknownHostException | NullPointerException e) {
	   		throw new ResourceInitializationException( params.getId() , "Could not resolve host information");
		}
    	
    	infoLog.info("===>ControllerFactory.getTestEngine(), ENGINE_CONNECTION " +
    		"(engine=" + engineName + ", ip=" + engineMgmtAddr.getHostAddress() + 
    		", port=" + ENGINE_PORT + ")");
    	TestEngine testEngine = null;
    	
    	if( !params.getY1564Parameters().isSimulated() ) {
			//hard-coding in the IP and port for the HTTP connection to the Test Engine
    		String engineAddress = engineMgmtAddr.getHostAddress();
			// The test id, not the workflow id, is what the engines put in their REST paths.
			String testId = Utils.getTestIdFromWorkflowId(params.getId());
		
			infoLog.info("===>ControllerFactory.getTestEngine(), DEVICE_SRC_IP=" + engineInfo.getTestIp() +
					", TEST_ENGINE_IP="+engineAddress);
		
			// An L2 engine gets only the management address, port and test id; test IP, mask,
			// gateway and remote details are not passed.
			if( params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L2 ) {
				testEngine = new L2TestEngineImpl( engineName, engineAddress, ENGINE_PORT, 
						testId );
			}else{
				// These defaults hold only when no remote EngineInfo was given, which is the
				// loopback case.
				String remoteIp = engineInfo.getTestIp();
				int remotePort = engineInfo.getPort();
				if(remoteEngineInfo != null) {
					remoteIp = remoteEngineInfo.getTestIp();
					remotePort = remoteEngineInfo.getPort();
				} else {
					infoLog.info("===>ControllerFactory.getTestEngine(), remoteEngineInfo is NULL");
				}
				
				if( params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L3 ) {
					testEngine = new L3TestEngineImpl( engineName, engineAddress, ENGINE_PORT, 
						engineInfo.getTestIp(),
						engineInfo.getTestSubnetMask(),
						engineInfo.getTestGateway(),
						testId,remoteIp, remotePort);
				}else{
					// Any layer other than L2 or L3, including a null layer, ends up with an
					// MTSL4TestEngineImpl.
					testEngine = new MTSL4TestEngineImpl( engineName, engineAddress, ENGINE_PORT, 
						engineInfo.getTestIp(),
						engineInfo.getTestSubnetMask(),
						engineInfo.getTestGateway(),
						testId,remoteIp, remotePort);
				}
			}
    	}else{
    		//simulated mode - short-circuit to send back simulated result data
    		testEngine = new SimulatedTestEngine();
    	}
		    	
    	return testEngine;
	}
}
